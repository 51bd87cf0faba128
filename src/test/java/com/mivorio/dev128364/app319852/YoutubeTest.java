/*
 * Tests the YouTube section, reached from the website list at index 2. Its pull-to-refresh list
 * fills from a stub server started by FeedScreensTest.serveStubFiles. The tests also check how
 * YoutubeFeedDbHelper prunes stored entries. pull fakes a drag gesture on the list; waitForRefresh
 * polls while idling the main looper until the refresh has ended; title reads the title column of
 * the cursor at a list position.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The YouTube section: its list, refreshed by a pull, and the stored entries' pruning. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {

	@Test
	public void pullListsTheVideosNewestFirstWithoutDuplicatesAndATapOpensOne() throws Exception {
		Website188444 website = Robolectric.buildActivity(Website188444.class).setup().get();
		website.getSupportActionBar().setSelectedNavigationItem(2);
		Intent opened = shadowOf(website).getNextStartedActivity();
		assertEquals(new ComponentName(website, Youtube84708.class), opened.getComponent());

		// The first refresh, at the start, finds no server.
		Youtube84708 activity = Robolectric.buildActivity(Youtube84708.class, opened).setup().get();
		PullToRefreshListView pullList = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		waitForRefresh(pullList);
		assertEquals(activity.getString(R.string.youtube_refresh_error), ShadowToast.getTextOfLatestToast());
		ListView list = pullList.getRefreshableView();
		// The adapter counts one row more than the entries, so a count of 1 means no videos yet.
		assertEquals(0, list.getAdapter().getCount() - 1);

		HttpServer server = FeedScreensTest.serveStubFiles();
		try {
			for (int pull = 0; pull < 2; pull++) {
				pull(list);
				waitForRefresh(pullList);
				// Both pulls give the extra row plus three videos, so a second load adds no
				// duplicates.
				assertEquals(4, list.getAdapter().getCount());
			}
		} finally {
			server.stop(0);
		}
		// Position 0 is the extra row; the videos follow newest first.
		assertEquals("Behind the scenes", title(list, 1));
		assertEquals("On tour", title(list, 2));
		assertEquals("First steps", title(list, 3));

		// Position 1 is vid0000003. Tapping it opens its watch URL and sets has_been_read to 1 in
		// the stored entry.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.youtube.com/watch?v=vid0000003"), view.getData());
		Cursor read = activity.getContentResolver().query(YouTubeFeedProvider.ENTRY_URI, new String[] { "has_been_read" },
				"video_id=?", new String[] { "vid0000003" }, null);
		read.moveToFirst();
		assertEquals(1, read.getInt(0));
		read.close();
	}

	@Test
	public void aChannelPastTwoHundredEntriesKeepsItsNewestHundred() {
		SQLiteDatabase db = new YoutubeFeedDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO youtubefeed_channel (title, link) VALUES ('c', 'l')");
		for (int i = 0; i < 250; i++) {
			ContentValues entry = new ContentValues();
			entry.put("channel_id", 1);
			// Entry i gets minute i/60 and second i%60, e.g. i = 150 gives 00:02:30, so pubdate
			// order follows insertion order.
			entry.put("pubdate", String.format("2026-01-01T00:%02d:%02d", i / 60, i % 60));
			entry.put("thumb", "http://127.0.0.1/" + i + ".png");
			db.insert("youtubefeed_entry", null, entry);
		}
		// The count is read through a second helper's database; the test expects the pruning
		// there.
		db = new YoutubeFeedDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*), MIN(pubdate) FROM youtubefeed_entry", null);
		cursor.moveToFirst();
		assertEquals(100, cursor.getInt(0));
		// The newest 100 of 250 are i = 150..249, so the oldest one kept is 00:02:30.
		assertEquals("2026-01-01T00:02:30", cursor.getString(1));
		cursor.close();
	}

	private static String title(ListView list, int position) {
		Cursor cursor = (Cursor) list.getItemAtPosition(position);
		return cursor.getString(cursor.getColumnIndexOrThrow("title"));
	}

	private static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		// A drag from y 10 to 400 over 200 ms, long enough to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static void waitForRefresh(PullToRefreshListView pullList) throws InterruptedException {
		// Up to 200 tries of 25 ms, about 5 s, before the assert fails.
		for (int i = 0; i < 200 && pullList.isRefreshing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(pullList.isRefreshing());
	}
}
