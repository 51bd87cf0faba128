package com.mivorio.dev128364.app319852;

import android.os.Bundle;

/**
 * Takes what a TrackInfoLoader read about Podcast7303's trackInfoItem: puts it in the screen's
 * trackInfo fields and shows the track info dialog in place of the progress dialog, or tells that
 * the track could not be read.
 */
abstract class TrackInfoListener {
	/** Podcast7303's dialogs. */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	final Podcast7303 activity;
	final AudioItem item;

	TrackInfoListener(Podcast7303 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/** @param info what the loader read, or null if it could not read the track */
	final void onLoaded(Bundle info) {
		activity.trackInfoTask = null;
		if (info == null) {
			new TrackInfoErrorNotifier(activity, item).run();
			return;
		}
		activity.trackInfoItem = null;
		activity.removeDialog(DIALOG_GETTING_TRACK_INFO);
		show(info);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(DIALOG_TRACK_INFO);
	}

	/** Sets the screen's trackInfo fields from what was read, with the item's own as fallback. */
	abstract void show(Bundle info);

	static String either(String value, String fallback) {
		return value != null && value.length() > 0 ? value : fallback;
	}
}
