package com.mivorio.dev128364.app319852;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.IOException;

/**
 * Reads a track's info off the main thread for Podcast7303's track info dialog, and hands it to
 * the listener on the main thread: null when the track could not be read. A cancelled loader
 * hands nothing.
 */
abstract class TrackInfoLoader<P> extends AsyncTask<P, Void, Bundle> {
	/** The keys of the tags readTags puts in its bundle. */
	static final String TITLE = "title";
	static final String ARTIST = "artist";
	static final String ALBUM = "album";
	static final String YEAR = "year";

	private final TrackInfoListener listener;

	TrackInfoLoader(TrackInfoListener listener) {
		this.listener = listener;
	}

	/** Reads the source; runs on the worker thread. */
	abstract Bundle read(P source) throws IOException;

	@Override
	protected final Bundle doInBackground(P... sources) {
		try {
			return read(sources[0]);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Bundle info) {
		listener.onLoaded(info);
	}

	/** The tags of the retriever's data source, which is then released. */
	static Bundle readTags(MediaMetadataRetriever retriever) throws IOException {
		try {
			Bundle tags = new Bundle();
			tags.putString(TITLE, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			tags.putString(ARTIST, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
			tags.putString(ALBUM, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
			tags.putString(YEAR, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
			return tags;
		} finally {
			retriever.release();
		}
	}
}
