package com.mivorio.dev128364.app319852;

/** Website188444's WebView client: the refresh item shows progress while a page loads. */
final class Website188444ViewClient extends SiteViewClient {

	private final Website188444 activity;

	Website188444ViewClient(Website188444 activity) {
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
