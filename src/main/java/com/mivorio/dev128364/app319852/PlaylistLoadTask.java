package com.mivorio.dev128364.app319852;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs once Podcast7303's audio cache file has loaded: checks off the main thread that the
 * downloads the cache lists for the playlist's episodes are still on disk, marks the ones that
 * are gone as not downloaded, and shows the list again.
 */
final class PlaylistLoadTask extends AsyncTask<Void, Void, List<String>> {
	private final Podcast7303 activity;
	/** The episodes the cache holds as downloaded, read on the main thread. */
	private final List<String> cached = new ArrayList<String>();

	PlaylistLoadTask(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		Playlist playlist = activity.playlist;
		if (playlist != null && activity.audioCache != null) {
			for (int i = 0; i < playlist.size(); i++) {
				String uri = playlist.getUri(i);
				if (activity.audioCache.isCached(uri)) {
					cached.add(uri);
				}
			}
		}
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> missing = new ArrayList<String>();
		for (String uri : cached) {
			if (!activity.isDownloaded(uri)) {
				missing.add(uri);
			}
		}
		return missing;
	}

	@Override
	protected void onPostExecute(List<String> missing) {
		if (activity.audioCache != null) {
			for (String uri : missing) {
				activity.audioCache.setCached(uri, false);
				activity.audioCache.setStatus(uri, ItemStatus.READY);
			}
		}
		if (activity.playlistLoader == this) {
			activity.playlistLoader = null;
		}
		activity.refreshListAdapter(activity.getListView());
	}
}
