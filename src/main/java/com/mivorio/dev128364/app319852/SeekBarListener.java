package com.mivorio.dev128364.app319852;

import android.widget.SeekBar;

/**
 * The episode screen's seek bar: a drag moves AudioService to the position when the episode is the
 * one it has loaded; otherwise the position is kept in the audio cache, where the next play of the
 * episode starts.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Podcast7303_Episode episode;

	SeekBarListener(Podcast7303_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser) {
			return;
		}
		episode.setCurrentTime(TimeFormatter.formatTime(progress));
		AudioService service = episode.audioService;
		if (service != null && service.isActive() && episode.playlist != null
				&& episode.playlist.containsFile(service.getCurrentFile())
				&& service.getCurrentTrack() == episode.currentTrack) {
			service.seekTo(progress);
		} else if (episode.audioCache != null) {
			episode.audioCache.setProgress(episode.getCurrentFile(), progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
