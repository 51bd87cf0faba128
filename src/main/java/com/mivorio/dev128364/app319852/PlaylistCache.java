package com.mivorio.dev128364.app319852;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist as saved in a file: a JSON object with the time it was saved ("savedTime", ms since
 * the epoch) and the playlist ("playlist"). Podcast7303_PlaylistManager loads and saves it on its
 * worker thread and may set state to CANCELLED from the main thread, hence volatile.
 */
final class PlaylistCache {

	volatile CacheState state = CacheState.PENDING;
	/** When the playlist was saved, in ms since the epoch. */
	volatile long savedTime;
	private JSONObject data;

	/** An empty cache, for loadFrom. */
	PlaylistCache() {
	}

	/** A cache holding playlist as it is now, for writeTo. */
	PlaylistCache(Playlist playlist) {
		try {
			data = playlist.toJson();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		savedTime = System.currentTimeMillis();
	}

	boolean isCancelled() {
		return state == CacheState.CANCELLED;
	}

	/** The loaded playlist, for Playlist(PlaylistCache, Context). */
	JSONObject getData() {
		return data;
	}

	/**
	 * Reads the file from the app's internal storage. A cancel while reading stops it and leaves
	 * the state CANCELLED.
	 *
	 * @throws FileNotFoundException if there is no such file
	 * @throws IOException if it cannot be read or holds no saved playlist; the state is then ERROR
	 */
	void loadFrom(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		state = CacheState.RUNNING;
		InputStream in = null;
		try {
			in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (isCancelled()) {
					return;
				}
				bytes.write(buffer, 0, count);
			}
			JSONObject json = new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
			savedTime = json.getLong("savedTime");
			data = json.getJSONObject("playlist");
			if (!isCancelled()) {
				state = CacheState.DONE;
			}
		} catch (JSONException e) {
			state = CacheState.ERROR;
			throw new IOException("Not a saved playlist: " + filename, e);
		} catch (IOException e) {
			state = CacheState.ERROR;
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/** Writes the saved time and the playlist as UTF-8 JSON. */
	void writeTo(DataOutputStream out) throws IOException {
		try {
			JSONObject json = new JSONObject()
					.put("savedTime", savedTime)
					.put("playlist", data);
			out.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
