package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app does on its first start: the launcher shows its dialog 0, the note that the
 * podcast uses the data connection (DialogFactory), once.
 */
final class StartupHelper {
	private static final String PREFS = "com.mivorio.dev128364.app319852.StartupHelper";
	private static final String DATA_MODE_SHOWN = "DATA_MODE_SHOWN";

	private StartupHelper() {
	}

	static void onCreate(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.getBoolean(DATA_MODE_SHOWN, false)) {
			prefs.edit().putBoolean(DATA_MODE_SHOWN, true).commit();
			activity.showDialog(0);
		}
	}
}
