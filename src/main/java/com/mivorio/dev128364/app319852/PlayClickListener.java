package com.mivorio.dev128364.app319852;

import android.view.View;

/**
 * The episode screen's play button (and its buttons bar while nothing plays): plays the episode in
 * the play mode of the preferences, streamed or downloaded first.
 */
final class PlayClickListener implements View.OnClickListener {
	private final Podcast7303_Episode episode;

	PlayClickListener(Podcast7303_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		episode.playTrack(episode.playMode);
	}
}
