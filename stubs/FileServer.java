/*
 * Stands in for the outside hosts the app fetches from (the podcast host's episode files, and the
 * feeds): a static file server for this machine, JDK only.
 *
 *     java stubs/FileServer.java [port] [folder]
 *
 * serves the files under folder (default stubs/files) on http://127.0.0.1:port/ (default 8642),
 * with a content type taken from the file's extension. stubs/files/episode1..3.mp3 are one, two
 * and three seconds of silent MPEG-2 Layer III audio.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class FileServer {

	private static final Map<String, String> TYPES = Map.ofEntries(
			Map.entry("mp3", "audio/mpeg"),
			Map.entry("m4a", "audio/mp4"),
			Map.entry("ogg", "audio/ogg"),
			Map.entry("wav", "audio/wav"),
			Map.entry("mp4", "video/mp4"),
			Map.entry("xml", "text/xml"),
			Map.entry("rss", "application/rss+xml"),
			Map.entry("atom", "application/atom+xml"),
			Map.entry("html", "text/html"),
			Map.entry("txt", "text/plain"),
			// Images go out as application/octet-stream: on the JVM that hosts the app here,
			// URL.getContent() turns image types into image producers where Android gives a stream.
			Map.entry("json", "application/json"));

	private final Path root;

	private FileServer(Path root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		Path root = Paths.get(args.length > 1 ? args[1] : "stubs/files").toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new FileServer(root)::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Serving " + root + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			String method = exchange.getRequestMethod();
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (!method.equals("GET") && !method.equals("HEAD")) {
				exchange.sendResponseHeaders(405, -1);
			} else if (!file.startsWith(root) || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				String name = file.getFileName().toString();
				String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
				exchange.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(extension, "application/octet-stream"));
				byte[] body = Files.readAllBytes(file);
				boolean head = method.equals("HEAD");
				exchange.sendResponseHeaders(200, head ? -1 : body.length);
				if (!head) {
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
			}
			System.out.println(method + " " + exchange.getRequestURI() + " " + exchange.getResponseCode());
		}
	}
}
