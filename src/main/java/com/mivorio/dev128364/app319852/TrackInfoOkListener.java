/*
 * OK clears the same two Podcast7303 fields that TrackInfoCancelListener clears on back, and then
 * dismisses the dialog.
 */
package com.mivorio.dev128364.app319852;

import android.content.DialogInterface;

/** OK closes Podcast7303's track info dialog. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	private final Podcast7303 activity;

	TrackInfoOkListener(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
		activity.trackInfoScrollY = 0;
		dialog.dismiss();
	}
}
