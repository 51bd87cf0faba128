package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts of the podcast screens: playback times as m:ss (h:mm:ss from an hour on), and the sizes
 * of a download in progress.
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	/** @param millis a position or length in milliseconds, as AudioService gives them */
	static String formatTime(int millis) {
		return formatDuration(millis / 1000);
	}

	/** @param seconds a length in seconds, as an AudioItem's duration; below 0 counts as 0 */
	static String formatDuration(int seconds) {
		seconds = Math.max(seconds, 0);
		int hours = seconds / 3600;
		int minutes = seconds / 60 % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
	}

	/** @param format a format with two %s: the bytes downloaded and the total, as "1.2 MB" */
	static String formatProgress(Context context, long bytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes),
				Formatter.formatFileSize(context, totalBytes));
	}

	/** @param format a format with one %s: the bytes downloaded, as "1.2 MB" */
	static String formatSize(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, bytes));
	}

	/** A byte count as a ProgressBar value: in kilobytes, so that files past 2 GB still fit. */
	static int toProgress(long bytes) {
		return (int) (bytes / 1024);
	}
}
