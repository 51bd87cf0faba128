package com.mivorio.dev128364.app319852;

/** Website188451's chrome client: the location prompt when the screen enables geolocation. */
final class Website188451ChromeClient extends SiteChromeClient {

	private final Website188451 activity;

	Website188451ChromeClient(Website188451 activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	boolean geolocationEnabled() {
		return activity.geolocationEnabled;
	}
}
