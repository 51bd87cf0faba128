package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen; each list preference shows its current entry as its summary.
 */
public class PodcastPreferences
		extends SherlockPreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	private ListPreference playModePreference;

	/**
	 * Retrieve the default media play mode from the default shared preferences.
	 * @param context Context from which to obtain the default shared preferences.
	 * @return PlayMode.STREAM if no preferences are available or the preference
	 * hasn't been set. Otherwise, return the stored value.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode mode = PlayMode.STREAM;
		SharedPreferences settings =
				PreferenceManager.getDefaultSharedPreferences(context);

		if (null != settings) {
			// valueOf throws unless the stored value is exactly a PlayMode constant name, so the
			// list values must use those names.
			mode = PlayMode.valueOf(
					settings.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name()));
		}
	    return mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.podcast_prefs);

    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarStyler.setDisplayOptions(actionBar, true, false);
    		ActionBarStyler.setTitle(actionBar, this.getString(R.string.app_name));
    		actionBar.setHomeButtonEnabled(false);
    	}

	    // The key must match the one in podcast_prefs and the one read by getDefaultPlayMode.
	    playModePreference = (ListPreference) getPreferenceScreen().findPreference(
	    		"DEFAULT_PLAY_MODE"
				);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The summary is refreshed on every resume; the stored value must match one of the list's
		// entries.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (null != settings) {
			settings.registerOnSharedPreferenceChangeListener(this);
	    }
	}

	// When the user changes a list preference, show its new entry as the summary.
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys not on this screen give null, which the instanceof test skips.
		Preference myPreference = findPreference(key);
		if (myPreference instanceof ListPreference) {
			ListPreference listPref = (ListPreference) myPreference;
			myPreference.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onStart() {
	    super.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    AppLifecycle.stop();
	}
}
