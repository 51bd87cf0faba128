/*
 * Fetches the stream's headers over HTTP on TrackInfoLoader's worker thread and returns them in a
 * Bundle keyed by header name. Any failure is thrown as an exception, which the loader turns into
 * a null result.
 */
package com.mivorio.dev128364.app319852;

import android.os.Bundle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's ICY headers (icy-name, icy-genre, icy-br, icy-url, icy-description), which
 * a Shoutcast or Icecast server sends when asked with Icy-MetaData.
 */
final class StreamMetadataLoader extends TrackInfoLoader<String> {
	private static final String[] HEADERS = {"icy-name", "icy-genre", "icy-br", "icy-url", "icy-description"};

	StreamMetadataLoader(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	Bundle read(String uri) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			// Each wait is capped at 15 seconds, so an unresponsive server ends in an exception
			// rather than a stuck dialog.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("Icy-MetaData", "1");
			// getResponseCode sends the request. Any status other than 200 becomes an IOException,
			// so the listener gets null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
			}
			Bundle headers = new Bundle();
			for (String name : HEADERS) {
				// A header the server did not send is stored as null. StreamMetadataListener skips
				// null and empty values.
				headers.putString(name, connection.getHeaderField(name));
			}
			return headers;
		} finally {
			// Runs on success and on every exception, so the connection is always released.
			connection.disconnect();
		}
	}
}
