package com.mivorio.dev128364.app319852;

import android.os.Handler;

/**
 * Runs a screen's action every delayMs on the main thread while running is set: the podcast
 * screens blink the current time with it while playback is paused. A screen starts it by posting
 * tick on handler and setting running, and stops it by removing tick and clearing running.
 */
final class ProgressTicker {
	final Handler handler = new Handler();
	final long delayMs = 500;
	final Runnable tick;
	boolean running;

	ProgressTicker(final Runnable action) {
		tick = new Runnable() {
			@Override
			public void run() {
				action.run();
				if (running) {
					handler.postDelayed(this, delayMs);
				}
			}
		};
	}
}
