package com.mivorio.dev128364.app319852;

import android.app.Activity;

/**
 * Stand-in for the app's analytics: screens call setup when they are created. Analytics are not
 * part of this build, so nothing is recorded or sent.
 */
final class TrackingHelper {

	private TrackingHelper() {
	}

	static void setup(Activity activity) {
	}
}
