package com.mivorio.dev128364.app319852;

import android.view.View;
import android.widget.TextView;

/** The episode list's ProgressTicker action: blinks its current time while playback is paused. */
final class ProgressTickHandler implements Runnable {
	private final Podcast7303 activity;

	ProgressTickHandler(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TextView time = activity.currentTimeText;
		if (time != null) {
			time.setVisibility(time.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
