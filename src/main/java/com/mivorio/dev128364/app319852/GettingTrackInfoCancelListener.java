package com.mivorio.dev128364.app319852;

import android.content.DialogInterface;

/** Back on the "getting track info" dialog stops the loader, which then shows nothing. */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	private final Podcast7303 activity;

	GettingTrackInfoCancelListener(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
		}
		activity.trackInfoItem = null;
	}
}
