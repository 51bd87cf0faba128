/*
 * Checks download, cancel, delete, save and load through AudioCacheService against a loopback HTTP
 * server that serves a real episode, an HTML page, a 404 and a throttled body. Each test calls a
 * service method, takes the intent it queued for a worker service off the application's
 * started-service queue, runs that worker itself, and idles the main looper so posted results
 * land. Assertions then read the service's status, the file on disk and the broadcasts the
 * application shadow recorded. The server is rebuilt on a fresh port before each test, so base
 * changes from test to test.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Episode downloads and the audio cache, through AudioCacheService as the podcast screens use it.
 * The IntentServices it starts are run here as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
	/**
	 * Prefix on the app's actions and extra keys; lookups join it with a suffix.
	 */
	private static final String P = "com.mivorio.dev128364.app319852.";
	private static byte[] episode;
	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Served by the episode1 handler and compared byte for byte with the downloaded file.
		episode = Files.readAllBytes(Paths.get("stubs/files/episode1.mp3"));
		// Port 0 lets the system choose a free port, read back into base once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/episode1.mp3", ex -> send(ex, 200, "audio/mpeg", episode, 0));
		server.createContext("/page.mp3", ex -> send(ex, 200, "text/html; charset=utf-8", "<html></html>".getBytes(), 0));
		server.createContext("/gone.mp3", ex -> send(ex, 404, "audio/mpeg", new byte[10], 0));
		// 64 kB at 200 ms per kilobyte takes about 12.8 s to send, long enough for the cancel test
		// to catch the download part-way.
		server.createContext("/slow.mp3", ex -> send(ex, 200, "audio/mpeg", new byte[64 * 1024], 200));
		// A pool lets the slow response go on while other requests are answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Sends body.length as the content length up front, then writes 1 KB chunks, flushing and
	 * sleeping msPerKilobyte after each; a 10-byte body goes out as one chunk.
	 */
	private static void send(HttpExchange exchange, int code, String type, byte[] body, long msPerKilobyte) {
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(code, body.length);
			for (int i = 0; i < body.length; i += 1024) {
				out.write(body, i, Math.min(1024, body.length - i));
				out.flush();
				Thread.sleep(msPerKilobyte);
			}
		} catch (IOException | InterruptedException e) {
			// the app hung up
		}
	}

	private AudioCacheService startCacheService() {
		return Robolectric.buildService(AudioCacheService.class).create().get();
	}

	/**
	 * Expects a started service to be queued and fails unless it targets the given class.
	 */
	private Intent nextStarted(Class<?> service) {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, service), intent.getComponent());
		return intent;
	}

	/** Queues the download the way a screen does and runs the FileDownloader it starts. */
	private String download(AudioCacheService service, String name) {
		String uri = base + name;
		assertTrue(service.download(uri, false, false));
		Intent intent = nextStarted(FileDownloader.class);
		// onHandleIntent runs on the test thread, so the download is over when it returns; the
		// idle then delivers what the worker posted to the main thread.
		Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return uri;
	}

	/**
	 * Polls at most 500 times with 10 ms sleeps, about 5 s, idling the looper each time; on
	 * timeout it returns quietly and the next assertions fail.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Every broadcast sent so far, in send order, whose action is the prefixed name.
	 */
	private List<Intent> sent(String action) {
		List<Intent> intents = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((P + action).equals(intent.getAction())) intents.add(intent);
		}
		return intents;
	}

	private Intent lastSent(String action) {
		List<Intent> intents = sent(action);
		// The latest match; fails when nothing with that action was sent.
		return intents.get(intents.size() - 1);
	}

	@Test
	public void downloadEndsDownloadedWithTheFileOnDiskAndReportsProgress() throws IOException {
		AudioCacheService service = startCacheService();
		String uri = download(service, "episode1.mp3");

		assertEquals(ItemStatus.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.isCached(uri));
		assertArrayEquals(episode, Files.readAllBytes(Paths.get(service.getFilePath(uri))));
		Intent progress = lastSent("FileDownloader.broadcast.PROGRESS");
		assertEquals(episode.length, progress.getLongExtra(P + "extra.PROGRESS_BYTES", 0));
		assertEquals(episode.length, progress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
		List<String> statuses = new ArrayList<>();
		for (Intent change : sent("AudioCache.broadcast.STATUS_CHANGE")) statuses.add(change.getStringExtra(P + "extra.STATUS"));
		// The service must report each step once, in this order.
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses);
		assertEquals(uri, lastSent("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.FROM_URI"));

		// A second download of a file on disk is answered from the cache.
		assertTrue(service.download(uri, false, false));
		// With the file on disk no FileDownloader is queued; the answer comes as an
		// ALREADY_IN_CACHE broadcast.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(uri, lastSent("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
	}

	@Test
	public void aPageOrAFailedResponseEndsInErrorWithoutAFile() {
		AudioCacheService service = startCacheService();
		// An HTML response and a 404 must each end as ERROR with nothing left at the file path.
		for (String name : new String[] {"page.mp3", "gone.mp3"}) {
			String uri = download(service, name);
			assertEquals(name, ItemStatus.ERROR, service.getStatus(uri));
			assertFalse(name, service.isCached(uri));
			assertFalse(name, new File(service.getFilePath(uri)).exists());
		}
	}

	@Test
	public void cancelDownloadStopsASlowDownloadAndDropsThePart() throws InterruptedException {
		AudioCacheService service = startCacheService();
		String uri = base + "slow.mp3";
		assertTrue(service.download(uri, false, false));
		ServiceController<FileDownloader> downloader =
				Robolectric.buildService(FileDownloader.class, nextStarted(FileDownloader.class)).create().startCommand(0, 1);
		await(() -> service.getStatus(uri) == ItemStatus.DOWNLOADING);
		String path = service.getFilePath(uri);
		await(() -> new File(path).length() > 0);

		// Cancelling queues a second FileDownloader intent, delivered to the running instance with
		// startId 2.
		service.cancelDownload(uri);
		downloader.get().onStartCommand(nextStarted(FileDownloader.class), 0, 2);
		downloader.destroy(); // FileDownloader stopped itself
		// The partial file is removed after the worker notices the cancel, so the test waits for
		// it before checking CANCELLED.
		await(() -> !new File(path).exists());

		assertEquals(ItemStatus.CANCELLED, service.getStatus(uri));
		assertFalse(new File(path).exists());
		assertFalse(service.isCached(uri));
	}

	@Test
	public void deleteItemRemovesTheFileAndSendsDeleted() throws InterruptedException {
		AudioCacheService service = startCacheService();
		String uri = download(service, "episode1.mp3");
		String path = service.getFilePath(uri);

		assertTrue(service.deleteItem(uri));
		// Removal finishes off the main thread, so the test waits for the DELETED broadcast before
		// looking at the disk.
		await(() -> !sent("AudioCache.broadcast.DELETED").isEmpty());

		assertFalse(new File(path).exists());
		assertEquals(uri, lastSent("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.FROM_URI"));
		// A deleted item goes back to READY, not to an error or cancelled state.
		assertEquals(ItemStatus.READY, service.getStatus(uri));
		assertFalse(service.isCached(uri));
	}

	@Test
	public void aSavedCacheOpensInANewServiceWithStatusesAndPositions() {
		AudioCacheService first = startCacheService();
		String downloaded = download(first, "episode1.mp3");
		// A stored position of 42000 must come back unchanged from the saved file.
		first.setProgress(downloaded, 42000);
		String paused = base + "episode2.mp3";
		first.setItemStatus(paused, 7000, ItemStatus.PAUSED);

		first.saveCache("Podcast7303_cache.dat");
		// Parcelled on its way, as the system passes it to the saver.
		Parcel parcel = Parcel.obtain();
		// The saver's intent is written to a Parcel and read back, so the map it carries goes
		// through real marshalling; the extras class loader is set to AudioCacheMap's so the app's
		// classes can be read from it.
		nextStarted(AudioCacheSaver.class).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent save = Intent.CREATOR.createFromParcel(parcel);
		save.setExtrasClassLoader(AudioCacheMap.class.getClassLoader());
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Podcast7303_cache.dat", lastSent("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));
		// The first service is gone before the second opens the file, so the second only knows
		// what the loader reads back.
		first.onDestroy();

		AudioCacheService second = startCacheService();
		second.openCache("Podcast7303_cache.dat");
		Intent load = nextStarted(AudioCacheLoader.class);
		// The loader runs on the test thread like the downloader; the idle delivers its results.
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Podcast7303_cache.dat", lastSent("AudioCache.broadcast.LOADED").getStringExtra(P + "extra.FILENAME"));
		assertEquals(ItemStatus.DOWNLOADED, second.getStatus(downloaded));
		assertTrue(second.isCached(downloaded));
		assertEquals(42000, second.getProgress(downloaded));
		assertEquals(ItemStatus.PAUSED, second.getStatus(paused));
		assertEquals(7000, second.getProgress(paused));
		// The loaded map still relays status changes.
		second.setStatus(paused, ItemStatus.PLAYING);
		assertEquals("PLAYING", lastSent("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
	}
}
