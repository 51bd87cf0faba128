package com.mivorio.dev128364.app319852;

import android.database.DataSetObserver;

/**
 * Watches Podcast7303's EpisodeListAdapter: when the episodes or their states change, the options
 * menu is made again, as its "current episode" item depends on them.
 */
final class PlaylistObserver extends DataSetObserver {
	private final Podcast7303 activity;

	PlaylistObserver(Podcast7303 activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		activity.invalidateOptionsMenu();
	}
}
