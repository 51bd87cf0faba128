/*
 * Drives AudioService and SoundboardService through a ServiceController. bind creates the service
 * with a START intent, takes it from its LocalBinder and hands it the shared Playlist, and keeps
 * the controller so send can deliver later action intents to the same instance. Time moves only
 * when the main looper idles, and that also moves Robolectric's media player, so positions and
 * track ends follow idle lengths: a 10000 ms track with a 100 ms prepare ends within idle(10200).
 * Assertions read the service's getters, the recorded broadcasts, notification id 1 and the audio
 * focus listener the service registered.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService (and SoundboardService on it) started as the podcast screens start it: bound, handed
 * the playlist, then sent PLAY, PAUSE and the other actions. Robolectric's media player plays the
 * tracks: 10 s each, ready 100 ms after prepareAsync.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String P = "com.mivorio.dev128364.app319852.";
	/**
	 * Nothing here serves these addresses; they are keys for the media info registered in setUp.
	 */
	private static final String FIRST = "http://127.0.0.1:8642/episode1.mp3";
	private static final String SECOND = "http://127.0.0.1:8642/episode2.mp3";
	private final Application app = RuntimeEnvironment.getApplication();
	private Playlist playlist;

	@Before
	public void setUp() {
		for (String uri : new String[] {FIRST, SECOND}) {
			// A 10000 ms duration and a 100 ms delay between prepareAsync and ready.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(10000, 100));
		}
		playlist = new Playlist("podcast", "Podcast", null, null, null, null, null, null, Arrays.asList(
				new AudioItem(FIRST, "Episode 1", null, "audio/mpeg"),
				new AudioItem(SECOND, "Episode 2", null, "audio/mpeg")));
	}

	/**
	 * Set by bind and read by send, so every send must come after a bind.
	 */
	private ServiceController<? extends AudioService> controller;

	/** Creates and binds the service and hands it the playlist, as Podcast7303 does. */
	@SuppressWarnings("unchecked")
	private <T extends AudioService> T bind(Class<T> type) {
		// The same PLAYER_TYPE value goes on every intent and is expected back in the
		// STATE_CHANGED broadcast.
		Intent start = new Intent(P + "audio.action.START", null, app, type).putExtra(P + "extra.PLAYER_TYPE", 2);
		ServiceController<T> created = Robolectric.buildService(type, start).create();
		controller = created;
		// The unchecked cast needs the service's onBind to return a LocalBinder holding it.
		T service = ((LocalBinder<T>) created.get().onBind(start)).getService();
		// Runs what create posted before the playlist is handed over.
		idle(0);
		service.setPlaylist(playlist);
		service.updateState();
		return service;
	}

	/**
	 * -1 means none: a negative seekTo leaves SEEK_TO out entirely, while TRACK_INDEX is sent even
	 * as -1; every delivery uses startId 1.
	 */
	private void send(String action, int track, int seekTo) {
		Intent intent = new Intent(action, null, app, controller.get().getClass())
				.putExtra(P + "extra.TRACK_INDEX", track).putExtra(P + "extra.PLAYER_TYPE", 2);
		if (seekTo >= 0) intent.putExtra(P + "extra.SEEK_TO", seekTo);
		controller.withIntent(intent).startCommand(0, 1);
	}

	private static void idle(long millis) {
		// Runs every task due within the span, including the media player's prepare and completion
		// events.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<Intent> sent(String name) {
		List<Intent> intents = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((P + "broadcast." + name).equals(intent.getAction())) intents.add(intent);
		}
		return intents;
	}

	private Intent last(String name) {
		List<Intent> intents = sent(name);
		return intents.get(intents.size() - 1);
	}

	private Notification notification() {
		// Null when the service never posted notification 1 or has removed it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void playReachesPlayingAndPlayAfterPauseResumesAtThePosition() {
		AudioService service = bind(AudioService.class);
		send(P + "audio.action.PLAY", 0, -1);
		// Still preparing right after PLAY because of the 100 ms delay; idle(200) takes it past
		// that.
		assertEquals(PlayerState.Preparing, service.getState());
		idle(200);

		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		Intent state = last("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
		assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
		assertTrue(playlist.getItem(0).isSameAs(state.getParcelableExtra(P + "extra.CURRENT_ITEM")));
		assertTrue(service.isStreaming());
		assertEquals("Episode 1", service.getNowPlayingText());
		assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

		idle(3000);
		Intent position = last("POSITION_CHANGED");
		assertEquals(FIRST, position.getStringExtra(P + "extra.FILE"));
		// A loose lower bound: 3000 ms of idling less the prepare delay and any gap between
		// position broadcasts.
		assertTrue(position.getIntExtra(P + "extra.SEEK_POSITION", 0) >= 2000);

		send(P + "audio.action.PAUSE", -1, -1);
		int paused = service.getPosition();
		idle(2000);
		assertEquals(PlayerState.Paused, service.getState());
		assertEquals("Paused", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
		// The position must not move during 2000 ms of paused idling.
		assertEquals(paused, service.getPosition());
		assertNull(notification());

		send(P + "audio.action.PLAY", 0, -1);
		assertEquals(PlayerState.Playing, service.getState());
		idle(1000);
		// Within 100 ms of the paused position plus the 1000 ms idled.
		assertEquals(paused + 1000, service.getPosition(), 100);
		assertEquals(1, sent("TRACK_CHANGED").size()); // the first PLAY's only
	}

	@Test
	public void theEndOfATrackGoesOnAsTheRepeatModeSays() {
		AudioService service = bind(AudioService.class);
		send(P + "audio.action.PLAY", 0, -1);
		// 100 ms of prepare plus 10000 ms of play plus a margin reaches the end of track 0.
		idle(10200);
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
		assertEquals(1, service.getCurrentTrack());
		assertEquals(SECOND, service.getCurrentFile());
		assertEquals(PlayerState.Playing, service.getState());

		// After the last track, with RepeatMode.OFF, playback stops.
		idle(10200);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(2, sent("TRACK_CHANGED").size());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// With ONE_TRACK, track 0 ends and starts over, so after 10200 ms it is still track 0 near
		// its start, and only this PLAY adds a TRACK_CHANGED.
		send(P + "audio.action.PLAY", 0, -1);
		idle(10200);
		assertEquals(0, service.getCurrentTrack());
		assertEquals(FIRST, service.getCurrentFile());
		assertEquals(PlayerState.Playing, service.getState());
		assertTrue(service.getPosition() < 1000);
		assertEquals(3, sent("TRACK_CHANGED").size()); // only the PLAY of track 0 again
	}

	@Test
	public void aDownloadedItemPlaysFromItsFileAndFromSeekTo() throws IOException {
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		File file = File.createTempFile("episode2", ".mp3");
		// SECOND is marked cached at a temp file, and its stream address is set to throw, so
		// Playing can only be reached from the local file.
		cache.setPath(SECOND, file.getPath());
		cache.setCached(SECOND, true);
		// The service's bind to the cache action receives this cache instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), new LocalBinder<>(cache));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(8000, 100));
		ShadowMediaPlayer.addException(DataSource.toDataSource(SECOND), new IOException());

		AudioService service = bind(AudioService.class);
		// Track 1 with SEEK_TO 5000; the 8000 ms duration asserted below is the local file's, not
		// the stream's 10000.
		send(P + "audio.action.PLAY", 1, 5000);
		idle(200);
		assertEquals(PlayerState.Playing, service.getState());
		assertTrue(service.isPlayingLocally());
		assertEquals(8000, service.getDuration());
		assertTrue(service.getPosition() >= 5000);

		send(P + "audio.action.STOP", -1, -1);
		assertEquals(PlayerState.Stopped, service.getState());
		// Stopping writes the position back into the cache.
		assertTrue(cache.getProgress(SECOND) >= 5000);
	}

	@Test
	public void aDataSourceThatFailsGivesError() {
		// setDataSource on the first track throws, so PLAY ends in Stopped with an ERROR broadcast
		// naming the episode.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FIRST), new IOException());
		AudioService service = bind(AudioService.class);
		send(P + "audio.action.PLAY", 0, -1);

		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
		assertTrue(last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE").contains("Episode 1"));
		assertNull(notification());

		// The next track still plays.
		send(service.getNextAction(), -1, -1);
		idle(200);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(SECOND, service.getCurrentFile());
	}

	@Test
	public void aLostFocusPausesUntilItComesBackUnlessTheUserPaused() {
		AudioService service = bind(AudioService.class);
		send(P + "audio.action.PLAY", 0, -1);
		idle(200);
		// The listener the service passed with its last focus request; calling it stands in for
		// the system changing focus.
		AudioManager.OnAudioFocusChangeListener focus =
				shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlayerState.Paused, service.getState());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.Playing, service.getState());

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		// Marking the pause as the user's keeps the later focus gain from resuming.
		service.setUserAction(true);
		send(P + "audio.action.PAUSE", -1, -1);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.Paused, service.getState());
	}

	@Test
	public void soundboardPlayWhilePlayingStartsTheSoundAgain() {
		SoundboardService service = bind(SoundboardService.class);
		// SoundboardService takes its own soundboard action prefix.
		send(P + "soundboard.action.PLAY", 0, -1);
		idle(2200);
		assertEquals(PlayerState.Playing, service.getState());
		assertTrue(service.getPosition() >= 2000);

		send(P + "soundboard.action.PLAY", 0, -1);
		assertEquals(PlayerState.Playing, service.getState());
		// A second PLAY on the playing track starts it again near 0 rather than ignoring it.
		assertTrue(service.getPosition() < 100);
		// Its playback sends no position or title broadcasts.
		assertTrue(sent("POSITION_CHANGED").isEmpty());
		assertTrue(sent("NOW_PLAYING_TEXT_CHANGED").isEmpty());

		send(P + "soundboard.action.STOP", -1, -1);
		assertEquals(PlayerState.Stopped, service.getState());
		// After STOP the service is inactive yet still holds its current item.
		assertFalse(service.isActive());
		assertNotNull(service.getCurrentItem());
	}
}
