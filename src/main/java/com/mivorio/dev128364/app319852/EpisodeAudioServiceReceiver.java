/*
 * Reflects the audio service's broadcasts on the episode screen: player state drives the play and
 * pause buttons, the ticker and the status line, position updates move the seek bar and are saved
 * to the audio cache, and a track change loads the new track. NOW_PLAYING_TEXT_CHANGED and unknown
 * actions are ignored.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	final Podcast7303_Episode episode;

	public EpisodeAudioServiceReceiver(
			final Podcast7303_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev128364.app319852.broadcast.STATE_CHANGED"
				.equals(action)) {
			final String stateString = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.STATE");
			final int playerType = intent
					.getIntExtra(
							"com.mivorio.dev128364.app319852.extra.PLAYER_TYPE",
							0);
			final AudioItem currentItem = intent
					.getParcelableExtra("com.mivorio.dev128364.app319852.extra.CURRENT_ITEM");
			// State is applied only when it concerns this player type and the playlist's current
			// item is the episode's own track; for any other track the screen shows as stopped,
			// with progress reset, the play button shown and the ticker off.
			if (playerType == Podcast7303.C_PLAYER_TYPE
					&& episode.playlist != null
					&& currentItem != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrack
					&& currentItem.isSameAs(episode.playlist.getCurrentItem())) {
				final PlayerState state = PlayerState.valueOf(stateString);
				episode.updatePlayPauseButtons((state == PlayerState.Playing));
				if (state == PlayerState.Playing) {
					episode.updateSeekBar();
					episode.stopTicker();
					episode.setStatus(episode
							.resolveStatus(episode.getCurrentFile(),
									ItemStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.startTicker();
					episode.setStatus(ItemStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopTicker();
					episode.setStatus(episode.resolveStatus(episode
							.getCurrentFile(), ItemStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopTicker();
					if (episode.playlist != null) {
						final AudioItem item = episode.playlist
								.getItem(episode.currentTrack);
						// Buffering is shown only for a downloadable item that is not in the
						// cache, or when no cache is bound.
						if (item != null
								&& item.isDownloadable()
								&& (episode.audioCache == null || !episode.audioCache
										.isCached(item.getSource()))) {
							episode.showStatus(episode.getString(R.string.buffering));
						}
					}
				}
				if (state == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.updatePlayPauseButtons(false);
				episode.stopTicker();
			}
		} else if ("com.mivorio.dev128364.app319852.broadcast.POSITION_CHANGED"
				.equals(action)) {
			final String file = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FILE");
			// The position is saved to the cache whether or not the screen has a seek bar to show
			// it.
			if (episode.isCurrentFile(file)) {
				final int position = intent
						.getIntExtra(
								"com.mivorio.dev128364.app319852.extra.SEEK_POSITION",
								0);
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatTime(position));
				}
				if (episode.audioCache != null) {
					episode.audioCache.setProgress(file, position);
				}
			}
		} else if (!"com.mivorio.dev128364.app319852.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			if ("com.mivorio.dev128364.app319852.broadcast.TRACK_CHANGED"
					.equals(action)) {
				final int track = intent
						.getIntExtra(
								"com.mivorio.dev128364.app319852.extra.TRACK_INDEX",
								-1);
				// The screen reloads only when the service moved to another track; a missing extra
				// reads as -1.
				if (track != episode.currentTrack) {
					episode.loadTrack(track);
				}
			} else if ("com.mivorio.dev128364.app319852.broadcast.ERROR"
					.equals(action) && episode.audioService != null) {
				// Player errors mark the status only while the service is bound.
				episode.setStatus(ItemStatus.ERROR);
			}
		}
	}
}
