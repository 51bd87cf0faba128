package com.mivorio.dev128364.app319852;

import android.widget.Toast;

/** Closes the "getting track info" dialog when there was no track to read. */
final class NoTrackInfoNotifier implements Runnable {
	private final Podcast7303 activity;

	NoTrackInfoNotifier(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(TrackInfoListener.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, R.string.no_track_info, Toast.LENGTH_LONG).show();
	}
}
