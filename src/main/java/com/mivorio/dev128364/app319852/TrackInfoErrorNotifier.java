package com.mivorio.dev128364.app319852;

import android.widget.Toast;

/** Closes the "getting track info" dialog and tells that the track could not be read. */
final class TrackInfoErrorNotifier implements Runnable {
	private final Podcast7303 activity;
	private final AudioItem item;

	TrackInfoErrorNotifier(Podcast7303 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.trackInfoItem = null;
		activity.removeDialog(TrackInfoListener.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(activity, activity.getString(R.string.unable_to_get_track_info,
				TrackInfoListener.either(item.getTitle(), item.getUri())), Toast.LENGTH_LONG).show();
	}
}
