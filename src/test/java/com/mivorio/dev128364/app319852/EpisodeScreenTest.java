/*
 * Serves files under stubs/files on a loopback server, registers three episodes with the shadow
 * media player, and lets one AudioCacheService and one AudioService answer the screen's binds
 * through LocalBinders before the screen opens. The screen's startService calls only queue
 * intents; run drains that queue, passing AudioService intents to the bound instance and running
 * each FileDownloader on the test thread, then idles the looper. A TextWatcher on the status view
 * keeps every text it shows. Tests act through clicks, menu items and seek bar drags and check
 * view text and visibility, service state and the file on disk.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcast7303_Episode opened on episode 2 as the list opens it (the playlist set on
 * Podcast7303_PlaylistManager, TRACK_INDEX in the intent), with AudioService and AudioCacheService
 * bound, the services it starts run as the system would, and the episodes served on this machine.
 * Robolectric's media player plays each episode for 10 s, ready 100 ms after prepareAsync.
 */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
	private static final String P = "com.mivorio.dev128364.app319852.";
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String uri;
	private AudioService audio;
	private AudioCacheService cache;
	private Podcast7303_Episode episode;
	/**
	 * Kept in the order the texts were set, so short-lived ones such as "Buffering…" can be
	 * checked after they are replaced.
	 */
	private final List<String> statuses = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The request path goes after stubs/files, so /episode2.mp3 serves
			// stubs/files/episode2.mp3.
			byte[] body = Files.readAllBytes(Paths.get("stubs/files" + exchange.getRequestURI().getPath()));
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/episode";
		List<AudioItem> items = new ArrayList<>();
		// Episodes 1 to 3; uri is the second, matching TRACK_INDEX 1 below.
		for (int i = 1; i <= 3; i++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + i + ".mp3"), new ShadowMediaPlayer.MediaInfo(10000, 100));
			items.add(new AudioItem(base + i + ".mp3", "Episode " + i, "About " + i, "audio/mpeg"));
		}
		uri = base + "2.mp3";
		Podcast7303_PlaylistManager.setCurrentPlaylist(new Playlist("podcast", "Podcast", null, null, null, null, null, null, items));

		// Binders are registered before setup, so any bind the screen makes while starting gets
		// these instances.
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(P + "AudioCache.action.START", AudioCacheService.class, new LocalBinder<>(cache));
		audio = Robolectric.buildService(AudioService.class).create().get();
		bind(P + "audio.action.START", AudioService.class, new LocalBinder<>(audio));
		episode = Robolectric.buildActivity(Podcast7303_Episode.class,
				new Intent(app, Podcast7303_Episode.class).putExtra("TRACK_INDEX", 1)).setup().get();
		// Runs what setup posted before the watcher is added, so texts set during setup are not
		// recorded.
		idle(0);
		((TextView) episode.findViewById(R.id.status_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) { statuses.add(s.toString()); }
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void bind(String action, Class<?> service, LocalBinder<?> binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, service),
				new ComponentName(app, service), binder);
	}

	/** Runs the services the screen started, as the system would, then lets the clock go on. */
	private Intent run(long millis) {
		Intent last = null;
		// Keeps the last intent taken off the queue; intents for any other service are dropped,
		// and AudioService always gets startId 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; last = intent) {
			if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (intent.getComponent().getClassName().equals(FileDownloader.class.getName())) {
				Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
			}
		}
		idle(millis);
		return last;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	/**
	 * Looks only at the view's own visibility, not its parents'.
	 */
	private boolean shown(int id) {
		return episode.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The options menu as the action bar makes it, after the selected item (0 for none) has run. */
	private MenuBuilder menu(int selected) {
		// ActionBarSherlock's MenuBuilder; onPrepareOptionsMenu runs after the selected item so
		// visibility reflects what the item did.
		MenuBuilder menu = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		if (selected != 0) {
			episode.onOptionsItemSelected(menu.findItem(selected));
		}
		episode.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void drag(int position) {
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		seekBar.setProgress(position);
		// The listener is called here with fromUser true, as a drag by the user would report it.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, position, true);
	}

	@Test
	public void episodeTwoStreamsPausesAndKeepsADraggedPosition() {
		assertEquals("Episode 2", text(R.id.title_text));
		assertEquals("2 of 3", text(R.id.track_text));
		assertEquals("About 2", text(R.id.description_text));
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));

		episode.findViewById(R.id.play).performClick();
		assertEquals("Streaming", text(R.id.status_text));
		run(200);
		assertTrue(statuses.contains("Buffering…"));
		assertTrue(audio.isStreaming());
		assertEquals(1, audio.getCurrentTrack());
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		SeekBar seekBar = (SeekBar) episode.findViewById(R.id.seekbar);
		assertEquals(10000, seekBar.getMax());
		run(3000);
		// A loose lower bound after 3000 ms of play.
		assertTrue(seekBar.getProgress() >= 2000);
		assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), text(R.id.time_current));

		// A drag while it plays moves the player.
		drag(6000);
		idle(100);
		assertTrue(audio.getPosition() >= 6000);

		episode.findViewById(R.id.pause).performClick();
		run(0);
		assertEquals(PlayerState.Paused, audio.getState());
		assertEquals("Paused", text(R.id.status_text));
		assertTrue(shown(R.id.play));
		// The current time blinks while paused.
		idle(500);
		// Paused, the time view is hidden after 500 ms and shown again 500 ms later.
		assertFalse(shown(R.id.time_current));
		idle(500);
		assertTrue(shown(R.id.time_current));

		menu(R.id.stop);
		run(0);
		assertEquals(PlayerState.Stopped, audio.getState());
		assertTrue(shown(R.id.time_current));
		// Stopped, a drag is kept as the position to start from.
		drag(4000);
		// The dragged position goes into the cache as the position to start from.
		assertEquals(4000, cache.getProgress(uri));
		assertEquals("0:04", text(R.id.time_current));
		episode.findViewById(R.id.play).performClick();
		// run returns the last intent started, which is the PLAY carrying the kept position.
		assertEquals(4000, run(200).getIntExtra(P + "extra.SEEK_TO", -1));
		assertEquals(PlayerState.Playing, audio.getState());
		assertTrue(audio.getPosition() >= 4000);
		assertEquals("Streaming", text(R.id.status_text));
	}

	@Test
	public void aDownloadedEpisodeSaysPlayingAfterPauseThenPlayAndDownloadedAfterStop() {
		menu(R.id.download);
		// FileDownloader runs on the test thread, so the file is complete once run returns.
		run(0);
		// Registers the local file path so playing the downloaded copy reaches Playing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(uri)), new ShadowMediaPlayer.MediaInfo(10000, 100));
		episode.findViewById(R.id.play).performClick();
		run(200);
		assertEquals("Playing", text(R.id.status_text));
		episode.findViewById(R.id.pause).performClick();
		run(0);
		assertEquals("Paused", text(R.id.status_text));
		episode.findViewById(R.id.play).performClick();
		run(200);
		assertEquals("Playing", text(R.id.status_text));
		menu(R.id.stop);
		run(0);
		assertEquals("Downloaded", text(R.id.status_text));
	}

	@Test
	public void downloadShowsItsProgressAndDeleteRemovesTheFile() throws InterruptedException {
		assertTrue(menu(0).findItem(R.id.download).isVisible());
		assertFalse(menu(0).findItem(R.id.delete).isVisible());

		menu(R.id.download);
		run(0);
		// The progress text must show at least once during the download; the message lists
		// everything recorded if it never does.
		assertTrue(statuses.toString(), statuses.stream().anyMatch(s -> s.matches("Downloading \\S+ kB of \\S+ kB")));
		assertEquals("Downloaded", text(R.id.status_text));
		assertFalse(shown(R.id.download_progress));
		File file = new File(cache.getFilePath(uri));
		// The size of stubs/files/episode2.mp3 as served.
		assertEquals(2016, file.length());
		MenuBuilder menu = menu(0);
		assertTrue(menu.findItem(R.id.delete).isVisible());
		assertFalse(menu.findItem(R.id.download).isVisible());

		menu(R.id.delete);
		// Deletion finishes off the main thread; polls up to 100 times at 10 ms, idling each time.
		for (int i = 0; i < 100 && !"Download deleted".equals(text(R.id.status_text)); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertEquals("Download deleted", text(R.id.status_text));
		assertFalse(file.exists());
		assertFalse(menu(0).findItem(R.id.delete).isVisible());
		// The deleted text gives way to the episode's status (READY shows nothing).
		idle(4500);
		assertEquals("", text(R.id.status_text));
	}

	@Test
	public void downloadWithTheServerDownShowsTheError() {
		// With the server gone the connection is refused; the full error is shown first, the
		// status then settles on "Error", and Download is offered again.
		server.stop(0);
		menu(R.id.download);
		run(0);
		assertTrue(statuses.toString(), statuses.contains("Error: Connection refused"));
		assertEquals("Error", text(R.id.status_text));
		assertEquals(ItemStatus.ERROR, cache.getStatus(uri));
		assertTrue(menu(0).findItem(R.id.download).isVisible());
	}
}
