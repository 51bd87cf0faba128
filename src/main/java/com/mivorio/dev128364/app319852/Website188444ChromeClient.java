package com.mivorio.dev128364.app319852;

/** Website188444's chrome client: the location prompt when the screen enables geolocation. */
final class Website188444ChromeClient extends SiteChromeClient {

	private final Website188444 activity;

	Website188444ChromeClient(Website188444 activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	boolean geolocationEnabled() {
		return activity.geolocationEnabled;
	}
}
