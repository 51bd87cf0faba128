package com.mivorio.dev128364.app319852;

/** Website188447's chrome client: the location prompt when the screen enables geolocation. */
final class Website188447ChromeClient extends SiteChromeClient {

	private final Website188447 activity;

	Website188447ChromeClient(Website188447 activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	boolean geolocationEnabled() {
		return activity.geolocationEnabled;
	}
}
