package com.mivorio.dev128364.app319852;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The podcast's episodes with the position of the current one, the player state the screens
 * show for it, and the repeat mode and play order that moveToNext and moveToPrevious follow.
 */
final class Playlist {

	private static final int NO_CURRENT_INDEX = -1;

	/** What isExpandable found; refresh() forgets it. */
	private static Boolean expandable;

	private final String id;
	private final String title;
	private final String description;
	private final String publisher;
	private final String image;
	private final String link;
	private final String folder;
	/** Class name of the activity that shows one episode; kept in the saved file. */
	private final String episodeActivity;
	private final List<AudioItem> items;
	private int currentIndex = NO_CURRENT_INDEX;
	private PlayerState state = PlayerState.Stopped;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private SortMode sortMode = SortMode.MANUAL;
	/** Indexes of the items in shuffled order; made when first needed in PlayOrder.SHUFFLE. */
	private List<Integer> shuffleOrder;

	Playlist(String id, String title, String description, String publisher, String image,
			String link, String folder, String episodeActivity, List<AudioItem> items) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.publisher = publisher;
		this.image = image;
		this.link = link;
		this.folder = folder;
		this.episodeActivity = episodeActivity;
		this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
	}

	/**
	 * Makes the playlist that a PlaylistCache has loaded; the saved data need nothing from context.
	 */
	Playlist(PlaylistCache cache, Context context) {
		this(cache.getData());
	}

	private Playlist(JSONObject json) {
		this(json.optString("id", null), json.optString("title", null),
				json.optString("description", null), json.optString("publisher", null),
				json.optString("image", null), json.optString("link", null),
				json.optString("folder", null), json.optString("episodeActivity", null),
				itemsFromJson(json.optJSONArray("items")));
		sortMode = SortMode.valueOf(json.optString("sortMode", SortMode.MANUAL.name()));
		playOrder = PlayOrder.valueOf(json.optString("playOrder", PlayOrder.SEQUENTIAL.name()));
		repeatMode = RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name()));
		setCurrentIndex(json.optInt("currentIndex", NO_CURRENT_INDEX));
	}

	private static List<AudioItem> itemsFromJson(JSONArray array) {
		List<AudioItem> list = new ArrayList<AudioItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(AudioItem.fromJson(item));
				}
			}
		}
		return list;
	}

	JSONObject toJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (AudioItem item : items) {
			array.put(item.toJson());
		}
		return new JSONObject()
				.put("id", id)
				.put("title", title)
				.put("description", description)
				.put("publisher", publisher)
				.put("image", image)
				.put("link", link)
				.put("folder", folder)
				.put("episodeActivity", episodeActivity)
				.put("sortMode", sortMode.name())
				.put("playOrder", playOrder.name())
				.put("repeatMode", repeatMode.name())
				.put("currentIndex", currentIndex)
				.put("items", array);
	}

	/**
	 * @return true if the app holds episodes in its track arrays, which
	 * Podcast7303_PlaylistManager's EXPAND adds to the playlist
	 */
	static boolean isExpandable(Context context) {
		if (expandable == null) {
			expandable = context.getResources()
					.getStringArray(R.array.Podcast7303_track_files).length > 0;
		}
		return expandable;
	}

	/** Forgets what isExpandable found, so its next call reads the resources again. */
	static void refresh() {
		expandable = null;
	}

	String getId() { return id; }

	String getTitle() { return title; }

	String getDescription() { return description; }

	String getPublisher() { return publisher; }

	String getImage() { return image; }

	String getLink() { return link; }

	/** Asset folder of the items that are bare file names. */
	String getFolder() { return folder; }

	int size() { return items.size(); }

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The same as isValidIndex. */
	boolean hasTrack(int index) { return isValidIndex(index); }

	/** @return the item at index, or null if there is none */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** @return the uri of the item at index, or null if there is none */
	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/** @return the index of the first item that AudioItem.isSame as item, or -1 */
	int indexOf(AudioItem item) {
		if (item != null) {
			for (int i = 0; i < items.size(); i++) {
				if (AudioItem.isSame(items.get(i), item)) {
					return i;
				}
			}
		}
		return NO_CURRENT_INDEX;
	}

	/** @return the index of the first item with this uri, or -1 */
	int indexOfUri(String uri) {
		if (uri != null) {
			for (int i = 0; i < items.size(); i++) {
				if (uri.equals(items.get(i).getUri())) {
					return i;
				}
			}
		}
		return NO_CURRENT_INDEX;
	}

	boolean containsFile(String uri) {
		return indexOfUri(uri) != NO_CURRENT_INDEX;
	}

	int getCurrentIndex() { return currentIndex; }

	boolean isCurrentIndex(int index) {
		return index != NO_CURRENT_INDEX && index == currentIndex;
	}

	/** @return the current item, or null if there is none */
	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Sets the current item; -1 means none, and other invalid indexes are ignored. */
	void setCurrentIndex(int index) {
		if (index == NO_CURRENT_INDEX || isValidIndex(index)) {
			currentIndex = index;
		}
	}

	/**
	 * Moves to the next item in play order. Without a current item it moves to the first one. When
	 * a track has COMPLETED in RepeatMode.ONE_TRACK it stays on it; after the last item it starts
	 * over only in RepeatMode.ALL_TRACKS.
	 *
	 * @return false if there is no next item (the current index is then left as it was)
	 */
	boolean moveToNext(TrackChangeReason reason) {
		if (items.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = indexAt(0);
			return true;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason == TrackChangeReason.COMPLETED) {
			return true;
		}
		int position = positionOf(currentIndex) + 1;
		if (position >= items.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the previous item in play order. Without a current item it moves to the first one;
	 * before the first item it goes round to the last one only in RepeatMode.ALL_TRACKS.
	 *
	 * @return false if there is no previous item (the current index is then left as it was)
	 */
	boolean moveToPrevious() {
		if (items.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = indexAt(0);
			return true;
		}
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/** Item index at this position of the play order. */
	private int indexAt(int position) {
		return playOrder == PlayOrder.SHUFFLE ? getShuffleOrder().get(position) : position;
	}

	/** Position of this item index in the play order. */
	private int positionOf(int index) {
		return playOrder == PlayOrder.SHUFFLE ? getShuffleOrder().indexOf(index) : index;
	}

	private List<Integer> getShuffleOrder() {
		if (shuffleOrder == null) {
			shuffleOrder = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); i++) {
				shuffleOrder.add(i);
			}
			Collections.shuffle(shuffleOrder);
		}
		return shuffleOrder;
	}

	/** @return true if other is this playlist, or one with the same id */
	boolean matches(Playlist other) {
		return other != null && (other == this || (id != null && id.equals(other.id)));
	}

	/** @return true if other matches this playlist and holds the same items in the same order */
	boolean isEqualTo(Playlist other) {
		if (!matches(other) || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!AudioItem.isSame(items.get(i), other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	PlayerState getPlayerState() { return state; }

	void setState(PlayerState state) { this.state = state; }

	RepeatMode getRepeatMode() { return repeatMode; }

	void setRepeatMode(RepeatMode repeatMode) { this.repeatMode = repeatMode; }

	PlayOrder getPlayOrder() { return playOrder; }

	/** A new SHUFFLE order is drawn each time the play order is set. */
	void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		shuffleOrder = null;
	}

	void setSortMode(SortMode sortMode) { this.sortMode = sortMode; }
}
