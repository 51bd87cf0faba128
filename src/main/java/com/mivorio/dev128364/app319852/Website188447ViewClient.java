package com.mivorio.dev128364.app319852;

/** Website188447's WebView client: the refresh item shows progress while a page loads. */
final class Website188447ViewClient extends SiteViewClient {

	private final Website188447 activity;

	Website188447ViewClient(Website188447 activity) {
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
