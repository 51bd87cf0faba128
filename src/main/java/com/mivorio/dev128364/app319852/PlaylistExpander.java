package com.mivorio.dev128364.app319852;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes playlists, in two forms. new PlaylistExpander(context)...build() makes the podcast's
 * playlist with its id, folder and titles and no episodes yet. new PlaylistExpander(id, title)
 * ...setTracks(...).expand() makes a playlist of the given episodes; Podcast7303_PlaylistManager
 * runs it on its worker thread and may cancel it from the main thread.
 */
final class PlaylistExpander {

	private Context context;
	private String source;
	private String episodeActivity;
	private SortMode sortMode = SortMode.MANUAL;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	private String id;
	private String title;
	private String description;
	private String publisher;
	private String image;
	private String link;
	private String[] files;
	private String[] titles;
	private String[] descriptions;
	private String[] mediaTypes;
	private volatile CacheState state = CacheState.PENDING;

	PlaylistExpander(Context context) {
		this.context = context;
	}

	PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * @param source "folder/name": the playlist's asset folder and name; the whole text is its id
	 */
	PlaylistExpander setSource(String source) {
		this.source = source;
		return this;
	}

	/** Context to read the playlist's strings from, in place of the one given to the constructor. */
	PlaylistExpander setContext(Context context) {
		this.context = context;
		return this;
	}

	PlaylistExpander setSortMode(SortMode sortMode) {
		this.sortMode = sortMode;
		return this;
	}

	PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Class name of the activity that shows one episode. */
	PlaylistExpander setEpisodeActivity(String episodeActivity) {
		this.episodeActivity = episodeActivity;
		return this;
	}

	/**
	 * @return the podcast's playlist without episodes, titled from the Podcast7303_playlist_*
	 * strings, or null without a source or context
	 */
	Playlist build() {
		if (context == null || source == null || source.length() == 0) {
			return null;
		}
		int slash = source.lastIndexOf('/');
		String folder = slash > 0 ? source.substring(0, slash) : null;
		Playlist playlist = new Playlist(source,
				context.getString(R.string.Podcast7303_playlist_title),
				context.getString(R.string.Podcast7303_playlist_description),
				context.getString(R.string.Podcast7303_playlist_publisher),
				null, null, folder, episodeActivity, new ArrayList<AudioItem>());
		playlist.setSortMode(sortMode);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}

	PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistExpander setPublisher(String publisher) {
		this.publisher = publisher;
		return this;
	}

	PlaylistExpander setImage(String image) {
		this.image = image;
		return this;
	}

	PlaylistExpander setLink(String link) {
		this.link = link;
		return this;
	}

	/**
	 * The episodes, one per index of the four arrays, which must be of the same length.
	 */
	PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions,
			String[] mediaTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.mediaTypes = mediaTypes;
		return this;
	}

	/**
	 * @return a playlist of the episodes given to setTracks, in their order, or null if the
	 * arrays are missing or of different lengths (state ERROR) or if it was cancelled
	 */
	Playlist expand() {
		synchronized (this) {
			if (isCancelled()) {
				return null;
			}
			state = CacheState.RUNNING;
		}
		if (files == null || titles == null || descriptions == null || mediaTypes == null
				|| titles.length != files.length || descriptions.length != files.length
				|| mediaTypes.length != files.length) {
			state = CacheState.ERROR;
			return null;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < files.length && !isCancelled(); i++) {
			items.add(new AudioItem(files[i], titles[i], descriptions[i], mediaTypes[i]));
		}
		Playlist playlist = new Playlist(id, title, description, publisher, image, link,
				null, null, items);
		synchronized (this) {
			if (isCancelled()) {
				return null;
			}
			state = CacheState.DONE;
		}
		return playlist;
	}

	boolean isPending() {
		return state == CacheState.PENDING;
	}

	boolean isRunning() {
		return state == CacheState.RUNNING;
	}

	boolean isCancelled() {
		return state == CacheState.CANCELLED;
	}

	/**
	 * Stops a pending or running expansion, so expand() returns null; after expand() has returned
	 * it still marks the result as cancelled, which the manager then discards.
	 */
	synchronized void cancel() {
		state = CacheState.CANCELLED;
	}
}
