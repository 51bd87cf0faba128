package com.mivorio.dev128364.app319852;

import android.content.DialogInterface;

/** Back on Podcast7303's track info dialog closes it, as OK does. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Podcast7303 activity;

	TrackInfoCancelListener(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
		activity.trackInfoScrollY = 0;
	}
}
