/*
 * Runs the podcast screen together with its services under Robolectric, the way the system would
 * run them. setUp creates AudioCacheService and AudioService once each and registers them as the
 * targets of the screen's binds, so the screen and the tests share the same instances. pump then
 * routes started intents: those for the bound classes go to onStartCommand, and any other class is
 * built and has its onHandleIntent run on the test thread. Episodes come from a local server on a
 * free port, and each test starts with an empty static playlist slot. savePlaylist can write a
 * playlist file first, so start() loads that file instead of expanding the built-in episodes.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcast7303 with its services as the system runs them: AudioCacheService and AudioService bound,
 * started services run, and episodes served by a local server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastScreenTest {
	private static final String P = "com.mivorio.dev128364.app319852.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Service instances keyed by class name; pump uses the keys to tell bound services from
	 * IntentServices.
	 */
	private final Map<String, Service> bound = new HashMap<>();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted for the screen and its services.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The playlist slot is static, so it is cleared here to stop one test's playlist from
		// reaching the next test.
		Podcast7303_PlaylistManager.setCurrentPlaylist(null);
		// Port 0 lets the system pick a free port, and base is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			File file = new File("stubs/files" + ex.getRequestURI().getPath());
			// A missing file gets a 404 status with a one-byte body, which is what the
			// failed-download test relies on.
			byte[] body = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[1];
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(file.exists() ? 200 : 404, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Each listed episode URI gets media info of 10000 ms duration and 100 ms preparation
		// delay, so the shadow media player can play it. The seek bar's maximum of 10000 comes
		// from this duration.
		for (String uri : app.getResources().getStringArray(R.array.Podcast7303_track_files)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(10000, 100));
		}
		// One instance per class, reused for every bind and start, so the tests can inspect the
		// same service the screen talks to.
		for (Class<? extends Service> type : new Class[] {AudioCacheService.class, AudioService.class}) {
			Service service = Robolectric.buildService(type).create().get();
			bound.put(type.getName(), service);
			for (String action : new String[] {"AudioCache.action.START", "audio.action.START", "audio.action.PLAY"}) {
				// Each action, addressed to either service class, binds to that class's component
				// and to the binder of the single instance.
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(P + action).setClass(app, type),
						new ComponentName(app, type), service.onBind(new Intent()));
			}
		}
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the services the app started (IntentServices' work on this thread) and the main looper for a while. */
	private void pump() throws Exception {
		// Twenty rounds give services chains of started work and looper messages time to play out.
		for (int i = 0; i < 20; i++) {
			// Each round drains every pending started service before it moves the clock.
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
				String name = started.getComponent().getClassName();
				if (bound.containsKey(name)) {
					// A bound service receives the start as a command with flags 0 and start id 1.
					bound.get(name).onStartCommand(started, 0, 1);
				} else {
					Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create().get();
					Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
					// setAccessible lets the reflective call through whatever access the service
					// class declares on onHandleIntent.
					handle.setAccessible(true);
					handle.invoke(service, started);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real-time sleep gives threads outside the looper, such as the server's, time to
			// progress between rounds.
			Thread.sleep(10);
		}
	}

	private ActivityController<Podcast7303> start() throws Exception {
		ActivityController<Podcast7303> controller = Robolectric.buildActivity(Podcast7303.class).setup();
		// Pumping right after setup lets the first load or expand, and the binds, finish before
		// the test reads the screen.
		pump();
		return controller;
	}

	/** Saves a playlist of these episodes on the test server, as the screen saves its own. */
	private void savePlaylist(String... files) throws Exception {
		// Descriptions are empty and every track is typed audio/mpeg.
		String[] none = new String[files.length];
		String[] types = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// The caller's array is rewritten in place with full URLs on the test server. The
			// clone passed below makes the titles equal to those URLs.
			files[i] = base + files[i];
			none[i] = "";
			types[i] = "audio/mpeg";
		}
		Playlist playlist = new PlaylistExpander("Podcast7303/podcast_playlist_319852_128364_7303", "Podcast")
				.setTracks(files, files.clone(), none, types).expand();
		// Writing to the file name the screen loads from means the next start() loads this
		// playlist instead of expanding the resource episodes.
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Podcast7303_playlist.json", Context.MODE_PRIVATE))) {
			new PlaylistCache(playlist).writeTo(out);
		}
	}

	private static String row(Podcast7303 activity, int position, int id) {
		// The row is built fresh through the adapter, so it shows the adapter's current state
		// rather than a view that was drawn earlier.
		View row = activity.getListAdapter().getView(position, null, activity.getListView());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the episode's context menu and chooses the item with this title. */
	private void choose(Podcast7303 activity, int position, String title) throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// The menu info gives the same number for position and id, so the screen sees the episode
		// at that position.
		activity.onCreateContextMenu(menu, activity.getListView(),
				new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				activity.onContextItemSelected(menu.getItem(i));
				pump();
				return;
			}
		}
		// Reaching here means no item carried the title, for example when the episode's state does
		// not offer that action.
		fail("No " + title + " in the menu of episode " + position);
	}

	private static boolean option(Podcast7303 activity, int id) {
		return activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, id, 0, 0, ""));
	}

	private AudioService audioService() {
		return (AudioService) bound.get(AudioService.class.getName());
	}

	private int broadcasts(String name) {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Counts every broadcast with this name since the test began, not only the new ones.
			if ((P + "Podcast7303.PlaylistManager.broadcast." + name).equals(intent.getAction())) count++;
		}
		return count;
	}

	@Test
	public void theFirstStartExpandsAndSavesTheEpisodesAndTheNextLoadsThem() throws Exception {
		ActivityController<Podcast7303> first = start();
		assertEquals(3, first.get().getListAdapter().getCount());
		assertEquals("Episode 2: Listening on the go", row(first.get(), 1, R.id.episode_title));
		// Exactly one expansion means the first start built the playlist from resources. The saved
		// file it leaves behind is checked next.
		assertEquals(1, broadcasts("PLAYLIST_EXPANDED"));
		assertTrue(new File(app.getFilesDir(), "Podcast7303_playlist.json").exists());
		first.pause().stop().destroy();
		pump();

		// With the slot empty, the second screen can only get its episodes from the file, so it
		// loads once and the expansion count stays at 1.
		Podcast7303_PlaylistManager.setCurrentPlaylist(null);
		Podcast7303 second = start().get();
		assertEquals(1, broadcasts("PLAYLIST_LOADED"));
		assertEquals(1, broadcasts("PLAYLIST_EXPANDED"));
		assertEquals(3, second.getListAdapter().getCount());
		assertEquals("Episode 3: Questions and answers", row(second, 2, R.id.episode_title));
	}

	@Test
	public void aTapOpensTheEpisodeScreenOnThatEpisode() throws Exception {
		Podcast7303 activity = start().get();
		shadowOf(activity.getListView()).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(P + "Podcast7303_Episode", intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		// The screen's playlist and the static slot are the same object, so the episode screen it
		// starts works on the same playlist.
		assertSame(activity.playlist, Podcast7303_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void theContextMenuStreamsPausesRewindsAndStops() throws Exception {
		Podcast7303 activity = start().get();
		AudioService service = audioService();
		choose(activity, 1, "Stream");
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(1, service.getCurrentTrack());
		assertEquals("Streaming", row(activity, 1, R.id.episode_status));
		// The controls bar follows what plays.
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals("Episode 2: Listening on the go", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals(10000, seekBar.getMax());
		// Progress above 0 shows that playback advanced while pump idled the looper. The
		// current-time label is the formatted progress.
		assertTrue(seekBar.getProgress() > 0);
		assertEquals(TimeFormatter.formatTime(seekBar.getProgress()), ((TextView) activity.findViewById(R.id.time_current)).getText().toString());

		choose(activity, 1, "Pause");
		assertEquals(PlayerState.Paused, service.getState());
		assertTrue(service.getPosition() > 0);
		assertEquals("Paused", row(activity, 1, R.id.episode_status));

		choose(activity, 1, "Rewind");
		assertEquals(0, service.getPosition());
		// Rewinding also resets the progress the cache keeps for the episode's URI.
		assertEquals(0, activity.audioCache.getProgress(activity.playlist.getUri(1)));

		choose(activity, 1, "Stop");
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void downloadFetchesTheEpisodeAndDeleteRemovesIt() throws Exception {
		savePlaylist("episode1.mp3");
		Podcast7303 activity = start().get();
		String uri = activity.playlist.getUri(0);
		assertEquals("", row(activity, 0, R.id.episode_status));

		choose(activity, 0, "Download");
		File file = new File(activity.audioCache.getFilePath(uri));
		assertTrue(file.exists());
		// The downloaded file has exactly the length of the stub file the server sent.
		assertEquals(new File("stubs/files/episode1.mp3").length(), file.length());
		assertEquals("Downloaded", row(activity, 0, R.id.episode_status));

		choose(activity, 0, "Delete download");
		assertFalse(file.exists());
		assertFalse(activity.audioCache.isCached(uri));
		assertEquals("", row(activity, 0, R.id.episode_status));
	}

	@Test
	public void aFailedDownloadShowsTheErrorInItsRow() throws Exception {
		savePlaylist("missing.mp3");
		Podcast7303 activity = start().get();
		choose(activity, 0, "Download");
		assertEquals("Error", row(activity, 0, R.id.episode_status));
		// The 404 from the server's missing-file branch reaches the user as this toast, and the
		// row shows Error.
		assertEquals("HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadWhoseFileIsGoneIsNoLongerShownDownloaded() throws Exception {
		savePlaylist("episode1.mp3");
		AudioCacheMap cache = new AudioCacheMap();
		// The cache marks the episode as cached at a path where no file was ever written.
		cache.setPath(base + "episode1.mp3", new File(app.getFilesDir(), "gone.mp3").getPath());
		cache.setCached(base + "episode1.mp3", true);
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Podcast7303_cache.dat", Context.MODE_PRIVATE))) {
			cache.writeTo(out);
		}
		Podcast7303 activity = start().get();
		// After start the screen's cache no longer reports the episode as cached, so the missing
		// file clears the cached mark.
		assertFalse(activity.audioCache.isCached(base + "episode1.mp3"));
		assertEquals("", row(activity, 0, R.id.episode_status));
	}

	@Test
	public void theControlsBarPlaysAndMovesToTheNextAndPreviousEpisode() throws Exception {
		Podcast7303 activity = start().get();
		AudioService service = audioService();
		activity.findViewById(R.id.play).performClick();
		pump();
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(0, service.getCurrentTrack());
		activity.findViewById(R.id.next).performClick();
		pump();
		assertEquals(1, service.getCurrentTrack());
		assertEquals(PlayerState.Playing, service.getState());
		activity.findViewById(R.id.prev).performClick();
		pump();
		assertEquals(0, service.getCurrentTrack());
	}

	@Test
	public void theOptionsSetTheRepeatModeRefreshAndOpenThePreferences() throws Exception {
		savePlaylist("episode1.mp3");
		Podcast7303 activity = start().get();
		// The saved one-episode playlist was loaded rather than expanded.
		assertEquals(1, activity.getListAdapter().getCount());
		assertTrue(option(activity, R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
		assertTrue(option(activity, R.id.repeat_mode_single));
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		// The repeat mode is stored as the enum name under REPEAT_MODE in the preferences file
		// named here.
		assertEquals("ONE_TRACK", app.getSharedPreferences(P + "SoundBoardActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));

		Playlist loaded = activity.playlist;
		assertTrue(option(activity, R.id.refresh));
		pump();
		// Refresh replaces the playlist object and rebuilds the three resource episodes in place
		// of the single saved one.
		assertNotSame(loaded, activity.playlist);
		assertEquals(3, activity.getListAdapter().getCount());

		assertTrue(option(activity, R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRepeatButtonGoesFromOffToOneToAllAndBack() throws Exception {
		Podcast7303 activity = start().get();
		View repeat = activity.findViewById(R.id.indicator_repeat_box);
		// Each click advances the mode one step: off, one track, all tracks, then off again.
		repeat.performClick();
		assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
		repeat.performClick();
		assertEquals(RepeatMode.OFF, activity.playlist.getRepeatMode());
	}

	@Test
	public void thePreferencesStoreThePlayMode() {
		PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
		// With nothing stored the play mode defaults to STREAM, and the summary shows the entry
		// for the current value.
		assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(app));
		assertEquals("Stream", mode.getSummary());
		// Setting the value both changes the stored mode and updates the summary.
		mode.setValue("DOWNLOAD");
		assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(app));
		assertEquals("Download, then play", mode.getSummary());
	}
}
