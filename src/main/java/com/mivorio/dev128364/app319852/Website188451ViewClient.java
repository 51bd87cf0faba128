package com.mivorio.dev128364.app319852;

/** Website188451's WebView client: the refresh item shows progress while a page loads. */
final class Website188451ViewClient extends SiteViewClient {

	private final Website188451 activity;

	Website188451ViewClient(Website188451 activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	void setLoading(boolean loading) {
		activity.pageLoading = loading;
		activity.progressVisible = loading;
		if (loading) {
			activity.showProgress();
		} else {
			activity.hideProgress();
		}
	}
}
