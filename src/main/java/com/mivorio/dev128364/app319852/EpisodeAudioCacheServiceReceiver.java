/*
 * Keeps the episode screen in step with the audio cache service's broadcasts. LOADED refreshes the
 * download items only for the podcast's own cache file; every other handled action carries a URI
 * and acts only when it is the episode's current file, so broadcasts about other episodes are
 * ignored. DOWNLOADED and ALREADY_IN_CACHE share one ending: the download bar is hidden and the
 * episode is either started or marked downloaded.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast7303_Episode episode;

	public EpisodeAudioCacheServiceReceiver(
			final Podcast7303_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.LOADED"
				.equals(action)) {
			final String fileName = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FILENAME");
			// Loads of any other cache file leave the screen alone.
			if (fileName != null && fileName.equals(CacheServiceConnection.CACHE_FILE)) {
				episode.updateDownloadItems();
				return;
			} else {
				return;
			}
		} else if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADING"
				.equals(action)) {
			final String from = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentFile())) {
				episode.updateDownloadItems();
			}
			return;
		} else {
			// Every action but DOWNLOADED and ALREADY_IN_CACHE is handled in this branch; those
			// two fall to the else below.
			if (!"com.mivorio.dev128364.app319852.AudioCache.broadcast.DOWNLOADED"
					.equals(action)
					&& !"com.mivorio.dev128364.app319852.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.DELETED"
						.equals(action)) {
					final String from = intent
							.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
					if (from != null && from.length() > 0
							&& from.equals(episode.getCurrentFile())) {
						// The deleted text is shown now and, when the screen has a handler,
						// replaced after 4.5 seconds by the episode's status via
						// DeletedStatusReset; without a handler it stays.
						episode.showStatus(context.getString(R.string.status_deleted));
						if (episode.handler != null) {
							episode.handler.postDelayed(new DeletedStatusReset(this),
									4500L);
						}
						Toast.makeText(episode,
								context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
					return;
				} else if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.CANCELLED"
						.equals(action)) {
					final String from = intent
							.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
					if (from != null && from.length() > 0
							&& from.equals(episode.getCurrentFile())) {
						episode.setStatus(ItemStatus.CANCELLED);
						episode.updateDownloadItems();
					}
					return;
				} else if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.ERROR"
						.equals(action)) {
					final String from = intent
							.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
					if (from != null && from.length() > 0
							&& from.equals(episode.getCurrentFile())) {
						final String error = intent
								.getStringExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE");
						// A message from the service is shown as text; without one the plain ERROR
						// status is shown.
						if (error != null && error.length() > 0) {
							episode.showStatus(context.getString(R.string.error_message,
									error));
						} else {
							episode.setStatus(ItemStatus.ERROR);
						}
						episode.updateDownloadItems();
					}
					return;
				} else if ("com.mivorio.dev128364.app319852.AudioCache.broadcast.STATUS_CHANGE"
						.equals(action)) {
					// This action names its episode in the FILE extra rather than FROM_URI.
					final String file = intent
							.getStringExtra("com.mivorio.dev128364.app319852.extra.FILE");
					if (file != null && file.length() > 0
							&& file.equals(episode.getCurrentFile())) {
						final String statusName = intent
								.getStringExtra("com.mivorio.dev128364.app319852.extra.STATUS");
						if (statusName != null) {
							// The extra must be an ItemStatus constant name; valueOf throws
							// IllegalArgumentException for any other.
							final ItemStatus status = ItemStatus
									.valueOf(statusName);
							episode.setStatus(status);
							episode.updateDownloadItems();
						}
					}
					return;
				} else {
					return;
				}
			} else {
				final String from = intent
						.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
				if (from != null && from.length() > 0
						&& from.equals(episode.getCurrentFile())) {
					// The bar is looked up once and kept on the screen; a layout without it leaves
					// the field null and the hiding is skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadItems();
					if (intent
							.getBooleanExtra(
									"com.mivorio.dev128364.app319852.extra.AUTOPLAY",
									false)) {
						// With AUTOPLAY set, playback of the current track starts through
						// AudioService; the cache records PLAYING too when it and the playlist are
						// there.
						final Intent playIntent = new Intent(
								"com.mivorio.dev128364.app319852.audio.action.PLAY",
								null, episode.getApplicationContext(),
								AudioService.class);
						episode.setStatus(ItemStatus.PLAYING);
						if (from != null && episode.audioCache != null
								&& episode.playlist != null) {
							int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
							// With no bound service the position stays -1 and the status is set by
							// URI alone; otherwise it is set for the URI at the service's
							// position.
							if (position != -1) {
								episode.audioCache.setItemStatus(from, position,
										ItemStatus.PLAYING);
							} else {
								episode.audioCache.setStatus(from,
										ItemStatus.PLAYING);
							}
						}
						playIntent.putExtra(
								"com.mivorio.dev128364.app319852.extra.TRACK_INDEX",
								episode.currentTrack);
						playIntent.putExtra(
								"com.mivorio.dev128364.app319852.extra.PLAYER_TYPE",
								Podcast7303.C_PLAYER_TYPE);
						episode.startAudioService(playIntent);
					} else {
						// Without AUTOPLAY the same cache update records DOWNLOADED instead.
						episode.setStatus(ItemStatus.DOWNLOADED);
						if (from != null && episode.audioCache != null
								&& episode.playlist != null) {
							int position = -1;
							if (episode.audioService != null) {
								position = episode.audioService.getPosition();
							}
							if (position != -1) {
								episode.audioCache.setItemStatus(from, position,
										ItemStatus.DOWNLOADED);
							} else {
								episode.audioCache.setStatus(from,
										ItemStatus.DOWNLOADED);
							}
						}
					}
				}
				return;
			}
		}
	}
}
