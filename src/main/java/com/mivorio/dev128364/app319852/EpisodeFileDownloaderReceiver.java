/*
 * Shows the file downloader's progress, cancellation and errors for the episode screen's current
 * file; broadcasts about other URIs are ignored. Each handled broadcast ends by refreshing the
 * download items, and cancel and error also hide the download bar.
 */
package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class EpisodeFileDownloaderReceiver extends BroadcastReceiver {
	final Podcast7303_Episode episode;

	public EpisodeFileDownloaderReceiver(
			final Podcast7303_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.PROGRESS"
				.equals(action)) {
			final String from = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentFile())) {
				final long bytes = intent
						.getLongExtra(
								"com.mivorio.dev128364.app319852.extra.PROGRESS_BYTES",
								0L);
				final long totalBytes = intent
						.getLongExtra(
								"com.mivorio.dev128364.app319852.extra.TOTAL_BYTES",
								0L);
				// With a known total, the text reads bytes of total and the bar is sized to it;
				// both counts pass through toProgress so they share its scale.
				if (totalBytes > 0L) {
					episode.showStatus(TimeFormatter.formatProgress(context,
							bytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize)));
					final int progress = TimeFormatter.toProgress(bytes);
					final int max = TimeFormatter.toProgress(totalBytes);
					// The bar is looked up once and kept; a layout without it leaves the field
					// null and the bar steps are skipped.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(max);
						episode.downloadProgress.setProgress(progress);
						// The bar stays visible until the converted progress reaches the converted
						// total, then hides.
						episode.downloadProgress.setVisibility((progress < max) ? View.VISIBLE
								: View.GONE);
					}
				} else {
					// With no total (0 or missing), only the bytes so far are shown and the bar is
					// left as it was.
					episode.showStatus(TimeFormatter.formatSize(context,
							bytes, context.getString(R.string.downloading_x_bytesize)));
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.CANCELLED"
				.equals(action)) {
			final String from = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentFile())) {
				// The CANCELLED status replaces the progress text, and the bar is hidden.
				episode.setStatus(ItemStatus.CANCELLED);
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev128364.app319852.FileDownloader.broadcast.ERROR"
				.equals(action)) {
			final String from = intent
					.getStringExtra("com.mivorio.dev128364.app319852.extra.FROM_URI");
			if (from != null && from.length() > 0
					&& from.equals(episode.getCurrentFile())) {
				final String error = intent
						.getStringExtra("com.mivorio.dev128364.app319852.extra.ERROR_MESSAGE");
				// A message from the downloader is shown as text; without one the plain ERROR
				// status is shown.
				if (error != null && error.length() > 0) {
					episode.showStatus(context.getString(R.string.error_message,
							error));
				} else {
					episode.setStatus(ItemStatus.ERROR);
				}
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar) episode
							.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateDownloadItems();
			}
		}
	}
}
