package com.mivorio.dev128364.app319852;

/** Website188449's chrome client: the location prompt when the screen enables geolocation. */
final class Website188449ChromeClient extends SiteChromeClient {

	private final Website188449 activity;

	Website188449ChromeClient(Website188449 activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	boolean geolocationEnabled() {
		return activity.geolocationEnabled;
	}
}
