package com.mivorio.dev128364.app319852;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A podcast screen's binding to AudioCacheService: on connect the screen takes the cache and sets
 * its bound flag, and the podcast's cache file is opened (AudioCacheService broadcasts LOADED
 * with its name once it is read); on disconnect the screen drops the cache.
 */
final class CacheServiceConnection implements ServiceConnection {
	/** The podcast's cache file, in the app's files. */
	static final String CACHE_FILE = "Podcast7303_cache.dat";

	/** What a screen does with the cache. */
	interface Screen {
		/** @param cache the bound cache service, or null once it is gone */
		void setAudioCache(AudioCacheService cache);
	}

	private final Screen screen;

	CacheServiceConnection(Screen screen) {
		this.screen = screen;
	}

	/** The episode list takes the cache, and its rows show the episodes' downloads from it. */
	CacheServiceConnection(final Podcast7303 list) {
		this(new Screen() {
			@Override
			public void setAudioCache(AudioCacheService cache) {
				list.audioCache = cache;
				list.cacheServiceBound = cache != null;
				if (cache != null && list.playlist != null) {
					list.refreshListAdapter(list.getListView());
				}
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (binder instanceof LocalBinder) {
			AudioCacheService cache = ((LocalBinder<AudioCacheService>) binder).getService();
			screen.setAudioCache(cache);
			cache.openCache(CACHE_FILE);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		screen.setAudioCache(null);
	}

	/**
	 * The episode screen: it takes the cache and its bound flag, and shows its episode again with
	 * the episode's status, saved position and download items.
	 */
	CacheServiceConnection(final Podcast7303_Episode episode) {
		this(new Screen() {
			@Override
			public void setAudioCache(AudioCacheService cache) {
				episode.audioCache = cache;
				episode.cacheServiceBound = cache != null;
				if (cache != null) {
					episode.loadTrack(episode.currentTrack);
				}
			}
		});
	}
}
