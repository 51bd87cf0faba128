package com.mivorio.dev128364.app319852;

import android.view.View;
import android.widget.TextView;

/**
 * The episode screen's ProgressTicker action: while playback is paused the current time blinks,
 * shown and hidden in turn. stopTicker shows it again.
 */
final class ProgressTick implements Runnable {
	private final Podcast7303_Episode episode;

	ProgressTick(Podcast7303_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.currentTimeText == null) {
			episode.currentTimeText = (TextView) episode.findViewById(R.id.time_current);
		}
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(
					episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
