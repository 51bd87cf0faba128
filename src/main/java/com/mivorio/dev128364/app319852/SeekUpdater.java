package com.mivorio.dev128364.app319852;

import android.widget.SeekBar;

/**
 * Shows the playing position on a podcast screen's seek bar and current time, once a second for
 * as long as AudioService plays the track the screen shows. A screen posts it on its seek bar
 * when playback starts; it posts itself again until playback ends.
 */
final class SeekUpdater implements Runnable {
	static final long INTERVAL_MS = 1000;

	/** What a screen gives the updater. */
	interface Screen {
		/** @return the bound service, or null */
		AudioService getAudioService();

		/** @return the screen's seek bar, or null while it has none */
		SeekBar getSeekBar();

		/** @return whether the service's current track is the one the screen shows */
		boolean showsTrackOf(AudioService service);

		void setCurrentTime(String text);
	}

	private final Screen screen;

	SeekUpdater(Screen screen) {
		this.screen = screen;
	}

	/** The episode list shows the position of any track of its playlist. */
	SeekUpdater(final Podcast7303 list) {
		this(new Screen() {
			@Override
			public AudioService getAudioService() {
				return list.audioService;
			}

			@Override
			public SeekBar getSeekBar() {
				return list.seekBar;
			}

			@Override
			public boolean showsTrackOf(AudioService service) {
				return list.isServiceOnPlaylist();
			}

			@Override
			public void setCurrentTime(String text) {
				list.setCurrentTimeText(text);
			}
		});
	}

	@Override
	public void run() {
		AudioService service = screen.getAudioService();
		SeekBar seekBar = screen.getSeekBar();
		if (service != null && seekBar != null && service.isPlaying() && screen.showsTrackOf(service)) {
			int position = service.getPosition();
			if (position >= 0) {
				seekBar.setProgress(position);
				screen.setCurrentTime(TimeFormatter.formatTime(position));
			}
			seekBar.removeCallbacks(this);
			seekBar.postDelayed(this, INTERVAL_MS);
		}
	}

	/** The episode screen: its track is the one it shows, when on the service's playlist. */
	SeekUpdater(final Podcast7303_Episode episode) {
		this(new Screen() {
			@Override
			public AudioService getAudioService() {
				return episode.audioService;
			}

			@Override
			public SeekBar getSeekBar() {
				return episode.getSeekBar();
			}

			@Override
			public boolean showsTrackOf(AudioService service) {
				return episode.playlist != null && episode.playlist.containsFile(service.getCurrentFile())
						&& service.getCurrentTrack() == episode.currentTrack;
			}

			@Override
			public void setCurrentTime(String text) {
				episode.setCurrentTime(text);
			}
		});
	}
}
