package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads a playlist from a file in the device's
 * Internal Storage, expands that playlist with track data taken from string
 * array resources, and saves the playlist in the Internal Storage. The caller
 * communicates with this class via Intent actions and receives the results as
 * broadcasts.
 */
public class Podcast7303_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives this service instance and stays readable through
	 * getCurrentPlaylist() for as long as the process lives; LOAD and EXPAND replace it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread in onHandleIntent,
	 * hence volatile; once true it stays true for this instance.
	 */
	private volatile boolean cancelled;

	public Podcast7303_PlaylistManager() {
		super("Podcast7303_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Retrieves a playlist from the device's Internal Storage.
	 *
	 * @param filename name of the file the playlist was saved in.
	 * @param cacheExpiry number of msec after which to consider the cached
	 * data stale: if current-system-time minus time-last-saved is greater than this
	 * value, return null. A value of 0 or less disables this check.
	 * @return the loaded playlist, or null if it could not be loaded, loading was
	 * cancelled or the data are stale
	 */
	private Playlist loadPlaylist(String filename, long cacheExpiry) {
		Playlist playlist = null;
		// Replacing the field on each load points onStartCommand and onDestroy at the cache of the
		// current operation.
		playlistCache = new PlaylistCache();
		if (null != playlistCache) {
			try {
				// The time is taken before reading, so time spent loading does not count toward
				// the data's age.
				long currentSystemTime = System.currentTimeMillis();
				playlistCache.loadFrom(this, filename);
	// Return null if loading was cancelled or an error occurred loading the data.
				if (playlistCache.isCancelled()
				|| playlistCache.state == CacheState.ERROR) {
					playlist = null;
					if (playlistCache.state == CacheState.ERROR) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					long timeDiff = currentSystemTime - playlistCache.savedTime;
					// A negative difference means the saved time is in the future, and it is
					// treated as stale too. With the default one-day expiry (86400000 ms), data
					// saved 25 hours ago is stale.
					if (cacheExpiry > 0
	// Return null if this playlist data has been in the cache for a long time.
					&& (timeDiff < 0 || timeDiff > cacheExpiry)) {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}
				// The data were loaded successfully and are not too old.
					else {
						playlist = new Playlist(playlistCache, this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

	/**
	 *
	 * @return PlaylistStatus object last stored by Podcast7303_PlaylistManager,
	 * or PlaylistStatus.UNKNOWN if no status has been stored
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = cw.getSharedPreferences(
				"com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager", MODE_PRIVATE);
		if (null != settings && settings.contains("STATUS")) {
			// valueOf throws if the stored text is not a constant name; setStatus only ever stores
			// name(), so the values round-trip.
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Stores the playlist in the device's Internal Storage and broadcasts
	 * whether saving succeeded.
	 * @param playlist the playlist to save
	 * @param filename name of the file to save the playlist in
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename skips saving and is reported as ERROR_SAVING below.
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistCache = new PlaylistCache(playlist);
			try {
				if (playlistCache != null) {
					playlistCache.state = CacheState.RUNNING;
					DataOutputStream dataOutputStream = null;
					try {
						dataOutputStream = new DataOutputStream(
								new BufferedOutputStream(
										openFileOutput(filename, MODE_PRIVATE)));
						playlistCache.writeTo(dataOutputStream);
						playlistCache.state = CacheState.DONE;
					} catch (IOException e) {
						playlistCache.state = CacheState.ERROR;
						// Rethrown so the stream is still closed in finally and the outer catch
						// reports the error; the SAVED broadcast is skipped.
						throw e;
					} finally {
						if (null != dataOutputStream) {
							// Pushes the buffered bytes to the file before closing; an IOException
							// here also reaches the outer catch, after the stream is closed.
							try {
								dataOutputStream.flush();
							} finally {
								dataOutputStream.close();
							}
						}
					}
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				}
				// Leaves before the error reporting below, which only the failure paths reach.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus newStatus) {
		// The field feeds the STATUS extra of broadcastError, so it must be set before that call.
		status = newStatus;
		SharedPreferences settings =
				getSharedPreferences("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager", MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString("STATUS", newStatus.name());
				// commit() writes synchronously, so readStatus in other components sees the new
				// status at once.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			intent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(intent);
	}

	/**
	 *
	 * @return true if the stored status shows that this service is currently
	 * expanding a playlist, false otherwise
	 */
	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	/**
	 * An expansion also counts as loading.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING
		|| status == PlaylistStatus.EXPANDING);
	}

	/**
	 *
	 * @return true if the stored status shows that this service is currently
	 * saving or expanding a playlist, false otherwise
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING
		|| status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the cache state is left untouched.
		if (status != PlaylistStatus.SAVING
		&& playlistCache != null
		&& (playlistCache.state == CacheState.PENDING
		|| playlistCache.state == CacheState.RUNNING)) {
			playlistCache.state = CacheState.CANCELLED;
			}
		if (playlistExpander != null
		&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * IntentService runs this on one worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Do nothing if the caller has not provided an intent.
		if (null != intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME");
				// Default maximum age is 24 hours.
				long maxAgeMS =
						intent.getLongExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (null != filename
				&& ! "".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMS);

					// Checked after loading, because a CANCEL can arrive while the file is being
					// read.
					if (cancelled
					|| (null != playlistCache && playlistCache.isCancelled())
					|| (null != playlistExpander && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (null != playlist) {
						Intent notifyIntent = new Intent();
						notifyIntent.setAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_LOADED");
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						notifyIntent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notifyIntent);
					}
				// No playlist was loaded; the status set while loading tells why.
					else {
						Intent notifyIntent = new Intent();
						notifyIntent.setAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notifyIntent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.STATUS", status.name());
						notifyIntent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notifyIntent);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} // end if (ACTION_LOAD_PLAYLIST.equals(action))
			else if ("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist that LOAD or setCurrentPlaylist left behind;
				// without one it ends in ERROR_EXPANDING with no id.
				Playlist playlist = currentPlaylist;
				String playlistID = null;
				// All four resource ids must be supplied; the default of 0 is not a valid id, and
				// getStringArray throws Resources.NotFoundException for it.
				int fileResID = 0;
				int titleResID = 0;
				int descriptionResID = 0;
				int mediaTypeResID = 0;
				String filename = null;
				boolean saveAfterExpanding = false;
				if (null != playlist) {
					playlistID = playlist.getId();
					fileResID =
							intent.getIntExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILES_RES_ID", fileResID);
					titleResID =
							intent.getIntExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.TITLES_RES_ID", titleResID);
					descriptionResID =
							intent.getIntExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionResID);
					mediaTypeResID =
							intent.getIntExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.TRACK_TYPES_RES_ID", mediaTypeResID);
					filename = intent.getStringExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME");
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					saveAfterExpanding =
							!"".equals(filename)
									&& intent.getBooleanExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					}
					else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander =
									new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (null != playlistExpander) {
								String[] fileNames = resources.getStringArray(fileResID);
								String[] titles = resources.getStringArray(titleResID);
								String[] descriptions = resources.getStringArray(descriptionResID);
								String[] mediaTypes = resources.getStringArray(mediaTypeResID);
								playlist = playlistExpander
										.setDescription(playlist.getDescription())
										.setPublisher(playlist.getPublisher())
										.setImage(playlist.getImage())
										.setLink(playlist.getLink())
										.setTracks(fileNames, titles,
												descriptions, mediaTypes)
												.expand();
							}
							else { // playlistExpander is null
								playlist = null;
							}
						}
						else { // resources is null
							playlist = null;
						}
					}
					else {
						playlist = null;
					}
					// A cancel seen after expand() discards the result even if the expansion
					// finished.
					if (null != playlistExpander && playlistExpander.isCancelled()) {
						// Return null if the expansion process was cancelled.
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (null != playlist) {
						setStatus(PlaylistStatus.EXPANDED);
					}
					// Expansion failed.
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
					// The EXPANDED broadcast goes out before saving, and the save runs afterwards
					// on this same worker thread.
					if (null != playlist) {
						Intent notifyIntent = new Intent();
						notifyIntent.setAction("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						notifyIntent.putExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(notifyIntent);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} // end if (ACTION_EXPAND_PLAYLIST.equals(action))
			else if ("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev128364.app319852.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		} // end if (null != intent)
	} // end onHandleIntent

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so the flags take effect while
		// the worker is still busy with an earlier intent.
		if (null != intent
		&& "com.mivorio.dev128364.app319852.Podcast7303.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (null != playlistCache) {
				playlistCache.state = CacheState.CANCELLED;
			}
			if (null != playlistExpander) {
				playlistExpander.cancel();
			}
			// The operation that is running keeps going until it checks the flags; intents still
			// queued are dropped when the service is destroyed.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
