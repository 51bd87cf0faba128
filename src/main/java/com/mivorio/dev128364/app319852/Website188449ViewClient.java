package com.mivorio.dev128364.app319852;

/** Website188449's WebView client: the refresh item shows progress while a page loads. */
final class Website188449ViewClient extends SiteViewClient {

	private final Website188449 activity;

	Website188449ViewClient(Website188449 activity) {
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
