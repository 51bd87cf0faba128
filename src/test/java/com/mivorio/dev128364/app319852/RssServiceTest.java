/*
 * Runs RssService against a local HTTP server and checks the rows it writes through FeedData's
 * content provider, the toasts it shows and the broadcasts it sends. Before each test, startServer
 * binds a free port and serves files from stubs/files, or text put in the replaced map. stopServer
 * ends the server after each test. refresh builds the service with the feed URL and flags as
 * extras, runs onHandleIntent on the test thread, then idles the main looper. rows flattens a
 * channel's rows into strings for list comparison. A test must fill replaced before the refresh
 * that should see the new text.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** RssService downloading the sample feeds from a local server into the feed table. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
	private HttpServer server;
	private String base;
	// Paths served with this text instead of the file in stubs/files.
	private final Map<String, String> replaced = new HashMap<String, String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, and getAddress then reports the real one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", exchange -> {
			// Dropping the leading slash turns "/news/harbour.html" into "news/harbour.html",
			// which is both the replaced key and the path under stubs/files.
			String name = exchange.getRequestURI().getPath().substring(1);
			// Replacement text wins over the file; a name found in neither makes readAllBytes
			// throw.
			byte[] body = replaced.containsKey(name) ? replaced.get(name).getBytes(StandardCharsets.UTF_8)
				: Files.readAllBytes(Paths.get("stubs/files", name));
			if (name.endsWith(".xml")) {
				body = new String(body, StandardCharsets.UTF_8).replace("http://127.0.0.1:8642", base).getBytes(StandardCharsets.UTF_8);
			}
			// Not image/png: the JDK's URL.getContent would hand EntrySaver an image producer, not a stream.
			exchange.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml" : "application/octet-stream");
			// The length is taken after rewriting, because the replace can change the byte count.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 stops at once, without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * removeOld is sent as REMOVE_ITEMS_NOT_IN_FEED; channel keeps each test's rows apart in the
	 * shared table.
	 */
	private void refresh(String file, long channel, boolean removeOld) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class)
			.putExtra("URL", base + "/" + file).putExtra("CHANNEL_ID", channel)
			.putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeOld);
		// Only onCreate runs here; calling onHandleIntent directly means download, parse and
		// storage have finished when it returns.
		RssService service = Robolectric.buildService(RssService.class, intent).create().get();
		// A collection between the start and the work leaves the service its UI handler.
		System.gc();
		service.onHandleIntent(intent);
		// Runs what the service posted to the main looper, such as toasts, before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** title, link, description, summary, pubdate, thumb of the channel's rows, newest first. */
	private List<String> rows(long channel) {
		List<String> rows = new ArrayList<String>();
		// Sorted by pubdate DESC; a NULL column would print as "null" through the string
		// concatenation.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FeedData.CONTENT_URI,
				new String[] { "title", "link", "description", "summary", "pubdate", "thumb" },
				"channel_id = ?", new String[] { String.valueOf(channel) }, "pubdate DESC")) {
			while (c.moveToNext()) {
				rows.add(c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getString(3)
					+ " | " + c.getString(4) + " | " + c.getString(5));
			}
		}
		return rows;
	}

	@Test
	public void rssAtomAndRdfFeedsBecomeRowsAndAreBroadcast() throws Exception {
		// Channels 1 to 3 keep each format's rows separate.
		refresh("feed.xml", 1, false);
		refresh("feed_atom.xml", 2, false);
		refresh("feed_rdf.xml", 3, false);

		// The summary column is the description with its tags stripped. Only the RSS items get a
		// thumb, one from feed_thumb.png and one from feed_enclosure.png; the Atom and RDF rows
		// have an empty one.
		assertEquals(List.of(
			"Harbour lights return | " + base + "/news/harbour.html | <p>The <b>harbour</b> lights are back.</p>"
				+ " | The harbour lights are back. | 2024-01-02 10:00:00.000 | " + base + "/feed_thumb.png",
			"Market day moves | " + base + "/news/market.html | Market day moves to <i>Saturday</i>."
				+ " | Market day moves to Saturday. | 2024-01-01 07:30:00.000 | " + base + "/feed_enclosure.png"),
			rows(1));
		assertEquals(List.of("Spring timetable | " + base + "/blog/posts/spring.html"
				+ " | <p>The <em>spring</em> timetable is out.</p> | The spring timetable is out. | 2024-02-03 08:15:00.000 | "),
			rows(2));
		assertEquals(List.of("Ferry back in service | " + base + "/notes/ferry.html | The ferry runs again from <b>Monday</b>."
				+ " | The ferry runs again from Monday. | 2024-03-04 12:00:00.000 | "),
			rows(3));

		// The downloaded thumbnail is stored with its row.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The row id is looked up by title, then the row's own URI is opened as a stream; a
		// non-null stream shows image bytes were stored for it.
		try (Cursor c = resolver.query(FeedData.CONTENT_URI, new String[] { "_id" }, "title = ?", new String[] { "Harbour lights return" }, null)) {
			c.moveToFirst();
			assertNotNull(resolver.openInputStream(ContentUris.withAppendedId(FeedData.CONTENT_URI, c.getLong(0))));
		}

		List<String> actions = new ArrayList<String>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(sent.getAction().replace("com.mivorio.dev128364.app319852.intent.action.", "") + " " + sent.getStringExtra("URL"));
		}
		assertEquals("FEED_STARTING " + base + "/feed.xml", actions.get(0));
		assertEquals("FEED_PROCESSED " + base + "/feed.xml", actions.get(1));
		// Six in all over the three refreshes; only the first pair is checked by name and order.
		assertEquals(6, actions.size());
	}

	@Test
	public void refreshUpdatesItemsAndDropsThoseThatLeftTheFeed() throws Exception {
		refresh("feed.xml", 4, true);
		refresh("feed.xml", 4, true);
		// Refreshing the same feed twice still leaves two rows, so items are matched rather than
		// added again.
		assertEquals(2, rows(4).size());

		String feed = new String(Files.readAllBytes(Paths.get("stubs/files/feed.xml")), StandardCharsets.UTF_8);
		// (?s) lets . cross newlines, and the lazy .*? stops at the Market item's own </item>. The
		// remaining item keeps its link but gets a new title.
		replaced.put("feed.xml", feed.replaceAll("(?s)<item>\\s*<title>Market.*?</item>", "")
			.replace("Harbour lights return", "Harbour lights are back"));
		// The sleep lets this refresh start a few milliseconds after the one before.
		Thread.sleep(5);
		refresh("feed.xml", 4, true);

		List<String> rows = rows(4);
		assertEquals(1, rows.size());
		// The Harbour row was updated in place by its link, and the Market row, gone from the
		// feed, was removed.
		assertTrue(rows.get(0), rows.get(0).startsWith("Harbour lights are back | " + base + "/news/harbour.html"));
	}

	@Test
	public void malformedFeedShowsTheParseError() throws Exception {
		// The title element is never closed, so the XML cannot be parsed.
		replaced.put("broken.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>Cut</channel></rss>");
		refresh("broken.xml", 5, false);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(5).size());

		// A refresh that fails removes none of the channel's items.
		refresh("feed.xml", 6, true);
		// The sleep keeps the failing refresh's start time later than the good one's.
		Thread.sleep(5);
		refresh("broken.xml", 6, true);
		assertEquals(2, rows(6).size());
	}

	@Test
	public void aMovedFeedIsFollowedAndAnIntentWithoutAUrlEndsWithAMessage() {
		// HttpServer picks the longest matching context path, so this handler wins over "/" for
		// moved.xml.
		server.createContext("/moved.xml", exchange -> {
			exchange.getResponseHeaders().set("Location", base + "/feed.xml");
			// A length of -1 means no body; the Location header sends the client to feed.xml.
			exchange.sendResponseHeaders(301, -1);
			exchange.close();
		});
		refresh("moved.xml", 7, false);
		assertEquals(2, rows(7).size());

		// No URL extra: the service must report the invalid URL without downloading.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class).putExtra("CHANNEL_ID", 8L);
		Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_url_unable_to_process_data), ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Even this run ends with FEED_PROCESSED as the last broadcast.
		assertEquals("com.mivorio.dev128364.app319852.intent.action.FEED_PROCESSED", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void relativeLinksJoinTheXmlBasesAndAbsoluteLinksAreKept() {
		// This is an .xml name, so the feed's xml:base is rewritten to base. The entry's "posts/"
		// resolves against it, giving base/posts/spring.html. The Summer links are absolute and
		// are stored unchanged.
		replaced.put("based.xml", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\" xml:base=\"http://127.0.0.1:8642\">"
			+ "<entry xml:base=\"posts/\"><title>Spring</title><link rel=\"alternate\" type=\"text/html\" href=\"spring.html\"/>"
			+ "<published>2024-02-03T09:15:00Z</published></entry>"
			+ "<entry xml:base=\"posts/\"><title>Summer</title><link rel=\"alternate\" type=\"text/html\" href=\"https://127.0.0.1:1/summer.html\"/>"
			+ "<link rel=\"enclosure\" type=\"image/png\" href=\"https://127.0.0.1:1/summer.png\"/>"
			+ "<published>2024-02-04T09:15:00Z</published></entry></feed>");
		refresh("based.xml", 9, false);

		List<String> links = new ArrayList<String>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FeedData.CONTENT_URI,
				new String[] { "link", "media_link" }, "channel_id = ?", new String[] { "9" }, "pubdate")) {
			while (c.moveToNext()) {
				links.add(c.getString(0) + " | " + c.getString(1));
			}
		}
		// Spring has no enclosure, so its media_link is empty.
		assertEquals(List.of(base + "/posts/spring.html | ", "https://127.0.0.1:1/summer.html | https://127.0.0.1:1/summer.png"), links);
	}
}
