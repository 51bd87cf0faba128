package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad and analytics session hooks, which every screen calls through its
 * life cycle. Ads and analytics are not part of this build: no banner is shown and no session is
 * sent.
 */
final class AppLifecycle {

	private AppLifecycle() {
	}

	/** Places a banner in the layout at the given position; BannerPosition.NONE shows none. */
	static void addBanner(Activity activity, LinearLayout layout, BannerPosition position, boolean showAtOnce) {
	}

	static void start(Activity activity) {
	}

	static void restart() {
	}

	static void resume(Activity activity) {
	}

	static void pauseSession() {
	}

	static void pause(Activity activity) {
	}

	static void stop() {
	}

	static void destroy(Activity activity) {
	}

	static void handleBackPressed(Activity activity) {
	}
}
