package com.mivorio.dev128364.app319852;

import android.view.View;

/**
 * The episode screen's pause button (and its buttons bar while the episode plays): pauses the
 * episode when it is the one AudioService plays.
 */
final class PauseClickListener implements View.OnClickListener {
	private final Podcast7303_Episode episode;

	PauseClickListener(Podcast7303_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		episode.pausePlayback();
	}
}
