/*
 * Drives the feed list screen and the item screen under Robolectric, with a local HTTP server
 * supplying the feed. A refresh never runs by itself: the screen only starts RssService, and
 * runRefresh takes that started intent, runs the service's onHandleIntent on the test thread and
 * idles the main looper so results reach the list. Each setup or pull therefore starts one
 * service, and one runRefresh call must follow it, because runRefresh asserts the list is
 * refreshing and consumes the next started service. serveStubFiles binds the fixed host and port
 * that the feed URL names.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The feed list (Rss48463), refreshed by a pull through RssService, and the item screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

	@Test
	public void pullListsTheFeedATapOpensTheItemAndALongPressSharesItsLink() throws Exception {
		// setup() runs the screen through create, start and resume, so it has already started its
		// first refresh by the time the views are read.
		Rss48463 activity = Robolectric.buildActivity(Rss48463.class).setup().get();
		PullToRefreshListView pullList = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		ListView list = pullList.getRefreshableView();
		// The refresh at the start, with no item stored yet, finds no server.
		runRefresh(pullList);
		// With nothing stored, the single row is the list header, which is why position 0 never
		// opens an item.
		assertEquals(1, list.getAdapter().getCount());

		// The server must be listening before the pull, because the service fetches the feed
		// inside runRefresh.
		HttpServer server = serveStubFiles();
		try {
			pull(list);
			runRefresh(pullList);
		} finally {
			// Stopping in finally frees the fixed port even when an assertion fails, so a later
			// bind to 8642 can still succeed.
			server.stop(0);
		}
		// Three rows: the header plus the two items read from the served feed.
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is the first item; column index 2 of its cursor holds the title.
		assertEquals("Harbour lights return", ((Cursor) list.getItemAtPosition(1)).getString(2));

		// The header opens nothing; the second row opens its item.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Position 2 is the second item, because the header takes position 0.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(new ComponentName(activity, RSSClassicContentActivity.class), opened.getComponent());
		// The item screen is built from the intent the list started, and idling the looper runs
		// the work it posts for its title and page.
		RSSClassicContentActivity item = Robolectric.buildActivity(RSSClassicContentActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Market day moves", item.getSupportActionBar().getTitle());
		// The page tagged 1 is the one holding the opened item, the second item counting from 0.
		WebView page = (WebView) item.findViewById(R.id.pager).findViewWithTag(1);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The HTML is the failure message; the description's markup must survive into the page.
		assertTrue(html, html.contains("Market day moves") && html.contains("Market day moves to <i>Saturday</i>."));

		// The listener is called directly on position 1, the first item, and the result is a
		// chooser wrapping the share intent.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getItemIdAtPosition(1));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the item's link followed by ": ".
		assertEquals("http://127.0.0.1:8642/news/harbour.html: ", share.getStringExtra(Intent.EXTRA_TEXT));

		// With items stored, a new list screen shows them without refreshing.
		PullToRefreshListView again = (PullToRefreshListView) Robolectric.buildActivity(Rss48463.class).setup().get()
			.findViewById(R.id.pull_refresh_list);
		// The earlier runRefresh calls consumed every started service, so a null here means this
		// new screen started none.
		assertFalse(again.isRefreshing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(3, again.getRefreshableView().getAdapter().getCount());
	}

	@Test
	public void aPullWithTheServerDownShowsTheErrorAndEndsTheRefresh() throws Exception {
		Rss48463 activity = Robolectric.buildActivity(Rss48463.class).setup().get();
		PullToRefreshListView pullList = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		// The first refresh must be consumed before the pull, and the toasts cleared, so the toast
		// checked below comes from the pull.
		runRefresh(pullList);
		ShadowToast.reset();

		pull(pullList.getRefreshableView());
		assertTrue(pullList.isRefreshing());
		runRefresh(pullList);
		// runRefresh already checked that the failed fetch ended the refreshing state; the toast
		// carries the connection error's message.
		assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openInBrowserOnAnItemWithoutALinkLeavesTheScreenOpen() {
		// Stores one item in channel 7 with an empty link, so the screen has a row to show without
		// any feed.
		ContentValues values = new ContentValues();
		values.put("channel_id", 7);
		values.put("title", "No link");
		values.put("link", "");
		values.put("has_date", 0);
		RuntimeEnvironment.getApplication().getContentResolver().insert(FeedData.CONTENT_URI, values);
		RSSClassicContentActivity item = Robolectric.buildActivity(RSSClassicContentActivity.class,
			new Intent().putExtra("CHANNEL_ID", 7L)).setup().get();
		// With this check on, starting an intent that no activity can handle fails the test, so
		// the assertions below show that the option is consumed and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(item.onOptionsItemSelected(new ActionMenuItem(item, 0, R.id.open_in_browser, 0, 0, "")));
		assertNull(shadowOf(item).getNextStartedActivity());
		assertFalse(item.isFinishing());
	}

	/** Runs the RssService the screen started, as the system would, and checks the list left its refreshing state. */
	private static void runRefresh(PullToRefreshListView pullList) {
		// The caller must have caused a refresh first; this also confirms the pull or setup
		// actually entered the refreshing state.
		assertTrue(pullList.isRefreshing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://127.0.0.1:8642/feed.xml", started.getStringExtra("URL"));
		// onHandleIntent runs synchronously on the test thread, so the fetch and the store are
		// finished before the looper is idled.
		Robolectric.buildService(RssService.class, started).create().get().onHandleIntent(started);
		// Idling delivers whatever the service posted back to the screen, which ends the
		// refreshing state checked next.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pullList.isRefreshing());
	}

	private static void pull(ListView list) {
		// The three events share a down time; the move and up come 100 ms and 200 ms later.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Dragging from y 10 to y 400 is a 390 px pull downward. The second test shows that this
		// distance puts the list into its refreshing state.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Serves stubs/files where the app's feed URLs point, as stubs/FileServer.java does. */
	static HttpServer serveStubFiles() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
		server.createContext("/", exchange -> {
			// The request path is appended to stubs/files, relative to the working directory, so
			// /feed.xml is served from stubs/files/feed.xml.
			byte[] body = Files.readAllBytes(Paths.get("stubs/files" + exchange.getRequestURI().getPath()));
			// Giving the exact body length makes the response fixed-length rather than chunked.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
