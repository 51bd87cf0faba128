/*
 * Drives the podcast playlist service one intent at a time and checks the broadcasts it sends,
 * then tests the track moves of Playlist directly. The run helper builds a new service for each
 * intent, calls onHandleIntent on the test thread and returns only the broadcasts sent during that
 * call. The playlist the service works on and produces lives in a static slot on
 * Podcast7303_PlaylistManager, shared by every run. For that reason, EXPAND needs the slot filled
 * first, and the load tests empty it so that a result can only come from the saved file. Action,
 * broadcast and extra names are built from fixed prefixes.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Podcast7303_PlaylistManager driven as the podcast screen drives it, and Playlist's moves. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * The package prefix shared by every action, broadcast and extra name below.
	 */
	private static final String P = "com.mivorio.dev128364.app319852.";
	private static final String ACTION = P + "Podcast7303.PlaylistManager.action.";
	private static final String BROADCAST = P + "Podcast7303.PlaylistManager.broadcast.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	/**
	 * The file that EXPAND with saving, SAVE and LOAD all write or read in app-private storage.
	 */
	private static final String FILE = "Podcast7303_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs one intent through a new service, as IntentService's worker would, and returns the broadcasts sent. */
	private List<Intent> run(Intent intent) {
		// Counting first lets the method return only the broadcasts this intent caused, even
		// though the shadow keeps every broadcast since the test began.
		int before = shadowOf(app).getBroadcastIntents().size();
		Podcast7303_PlaylistManager service =
				Robolectric.buildService(Podcast7303_PlaylistManager.class, intent).create().get();
		service.onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.subList(before, sent.size());
	}

	/**
	 * The maximum age is in milliseconds. The tests pass 86400000, which is 24 hours, or 0 to turn
	 * the age check off.
	 */
	private Intent load(long maxAge) {
		return new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE)
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
	}

	/** What Podcast7303.expandPlaylist hands the service before EXPAND. */
	private Playlist built() {
		// The built playlist holds its settings and source but no tracks yet; EXPAND fills the
		// tracks in from the resource arrays.
		return new PlaylistExpander(app).setSource("Podcast7303/podcast_playlist_319852_128364_7303")
				.setSortMode(SortMode.MANUAL).setPlayOrder(PlayOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setEpisodeActivity(P + "Podcast7303_Episode").build();
	}

	private Playlist expanded() {
		// The service takes the playlist to expand from the shared slot, and the expanded playlist
		// is read back from the same slot afterwards.
		Podcast7303_PlaylistManager.setCurrentPlaylist(built());
		run(new Intent(ACTION + "EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast7303_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast7303_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast7303_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast7303_track_types)
				.putExtra(EXTRA + "FILENAME", FILE)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		return Podcast7303_PlaylistManager.getCurrentPlaylist();
	}

	@Test
	public void expandMakesTheThreeEpisodesInOrderAndSavesThem() {
		int before = shadowOf(app).getBroadcastIntents().size();
		Playlist playlist = expanded();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The expanded broadcast comes first and carries the playlist id. Because saving after
		// expanding was requested, the saved broadcast follows it.
		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(before).getAction());
		assertEquals("Podcast7303/podcast_playlist_319852_128364_7303",
				sent.get(before).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(before + 1).getAction());
		assertEquals(3, playlist.size());
		String[] titles = app.getResources().getStringArray(R.array.Podcast7303_track_titles);
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], playlist.getItem(i).getTitle());
			assertEquals("http://127.0.0.1:8642/episode" + (i + 1) + ".mp3", playlist.getUri(i));
			assertTrue(playlist.getItem(i).isDownloadable());
		}
		assertEquals("Mivorio Podcast", playlist.getTitle());
		// Expanding selects no track, so the index is −1.
		assertEquals(-1, playlist.getCurrentIndex());
		assertEquals(PlaylistStatus.SAVED, Podcast7303_PlaylistManager.readStatus(app));
	}

	@Test
	public void saveThenLoadGivesTheSameEpisodes() {
		Playlist saved = expanded();
		// Setting index 1 before saving checks below that the current position survives the save
		// and load.
		saved.setCurrentIndex(1);
		List<Intent> sent = run(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", FILE));
		assertEquals(BROADCAST + "PLAYLIST_SAVED", sent.get(0).getAction());

		// Emptying the slot means a playlist found after the load can only have come from the
		// file.
		Podcast7303_PlaylistManager.setCurrentPlaylist(null);
		sent = run(load(86400000L));
		assertEquals(BROADCAST + "PLAYLIST_LOADED", sent.get(0).getAction());
		assertEquals(FILE, sent.get(0).getStringExtra(EXTRA + "FILENAME"));
		Playlist loaded = Podcast7303_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isEqualTo(saved));
		assertEquals(saved.getItem(2).getDescription(), loaded.getItem(2).getDescription());
		assertEquals(1, loaded.getCurrentIndex());
		assertEquals(PlaylistStatus.FRESH, Podcast7303_PlaylistManager.readStatus(app));
	}

	private void writeSavedAt(long savedTime) throws Exception {
		// Writes a cache in the same format that SAVE uses, but with a chosen save time, so the
		// age checks can be tested without waiting.
		PlaylistCache cache = new PlaylistCache(built());
		cache.savedTime = savedTime;
		DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, Context.MODE_PRIVATE));
		cache.writeTo(out);
		out.close();
	}

	private void assertNotLoaded(PlaylistStatus status) {
		Podcast7303_PlaylistManager.setCurrentPlaylist(null);
		List<Intent> sent = run(load(86400000L));
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", sent.get(0).getAction());
		// The status extra carries the enum constant's name.
		assertEquals(status.name(), sent.get(0).getStringExtra(EXTRA + "STATUS"));
		assertNull(Podcast7303_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void loadOfOldFutureMissingOrBrokenDataIsNotLoaded() throws Exception {
		assertNotLoaded(PlaylistStatus.NOT_FOUND);
		// 25 hours old is past the 24-hour maximum age passed by assertNotLoaded, so the file is
		// stale.
		writeSavedAt(System.currentTimeMillis() - 25 * 3600 * 1000L);
		assertNotLoaded(PlaylistStatus.STALE);
		// A save time one hour in the future is also treated as stale rather than as fresh.
		writeSavedAt(System.currentTimeMillis() + 3600 * 1000L);
		assertNotLoaded(PlaylistStatus.STALE);
		// A max age of 0 turns the age check off.
		assertEquals(BROADCAST + "PLAYLIST_LOADED", run(load(0L)).get(0).getAction());
		DataOutputStream out = new DataOutputStream(app.openFileOutput(FILE, Context.MODE_PRIVATE));
		// These bytes are not in the cache format, so reading them fails with ERROR_LOADING rather
		// than NOT_FOUND.
		out.write("<playlist/>".getBytes("UTF-8"));
		out.close();
		assertNotLoaded(PlaylistStatus.ERROR_LOADING);
	}

	private static Playlist atLastTrack(RepeatMode mode) {
		Playlist playlist = new PlaylistExpander("id", "title")
				.setTracks(new String[] {"a.mp3", "b.mp3", "c.mp3"}, new String[] {"A", "B", "C"},
						new String[] {"", "", ""}, new String[] {"audio/mpeg", "audio/mpeg", "audio/mpeg"})
				.expand();
		playlist.setRepeatMode(mode);
		// Index 2 is the last of the three tracks, where the repeat mode decides what moveToNext
		// does.
		playlist.setCurrentIndex(2);
		return playlist;
	}

	@Test
	public void moveToNextAtTheLastTrackFollowsTheRepeatMode() {
		Playlist off = atLastTrack(RepeatMode.OFF);
		// With repeat off, moving past the last track returns false and keeps the index at 2.
		assertFalse(off.moveToNext(TrackChangeReason.COMPLETED));
		assertEquals(2, off.getCurrentIndex());

		Playlist all = atLastTrack(RepeatMode.ALL_TRACKS);
		// Repeating all tracks wraps forward from 2 to 0, and moveToPrevious wraps back from 0 to
		// 2.
		assertTrue(all.moveToNext(TrackChangeReason.COMPLETED));
		assertEquals(0, all.getCurrentIndex());
		assertTrue(all.moveToPrevious());
		assertEquals(2, all.getCurrentIndex());

		Playlist one = atLastTrack(RepeatMode.ONE_TRACK);
		// Repeating one track replays it when the track completes, but a manual move returns false
		// and stays on the track.
		assertTrue(one.moveToNext(TrackChangeReason.COMPLETED));
		assertEquals(2, one.getCurrentIndex());
		assertFalse(one.moveToNext(TrackChangeReason.MANUAL));
		assertEquals(2, one.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEachTrackOnceThenStopsWithRepeatOff() {
		Playlist playlist = atLastTrack(RepeatMode.OFF);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		// Index −1 means no track is playing yet, so the first move picks any of the three.
		playlist.setCurrentIndex(-1);
		Set<Integer> played = new HashSet<Integer>();
		while (playlist.moveToNext(TrackChangeReason.COMPLETED)) {
			// add returns false for an index already seen, so a repeated track fails here. The
			// loop ends when moveToNext returns false, which with repeat off happens after all
			// three tracks.
			assertTrue(played.add(playlist.getCurrentIndex()));
		}
		assertEquals(3, played.size());
	}
}
