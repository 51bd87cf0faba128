package com.mivorio.dev128364.app319852;

import android.widget.ScrollView;

/** Scrolls the track info dialog back to where it was before the screen was made again. */
final class TrackInfoScrollRestorer implements Runnable {
	private final Podcast7303 activity;
	private final ScrollView scrollView;

	TrackInfoScrollRestorer(Podcast7303 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
