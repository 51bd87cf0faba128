package com.mivorio.dev128364.app319852;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Podcast7303's rows: one per episode of the playlist, with its title, the state of its playback
 * (when AudioService is on it) or of its download, and the position saved in the audio cache.
 */
final class EpisodeListAdapter extends BaseAdapter {
	private final Podcast7303 activity;
	private Playlist playlist;
	private AudioCacheService audioCache;
	private PlaylistObserver observer;

	EpisodeListAdapter(Podcast7303 activity, Playlist playlist, AudioCacheService audioCache) {
		this.activity = activity;
		this.playlist = playlist;
		this.audioCache = audioCache;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	void setAudioCache(AudioCacheService audioCache) {
		this.audioCache = audioCache;
		notifyDataSetChanged();
	}

	/** Watches this adapter with the observer in place of the last one; null watches with none. */
	void setPlaylistObserver(PlaylistObserver observer) {
		if (this.observer != null) {
			unregisterDataSetObserver(this.observer);
		}
		this.observer = observer;
		if (observer != null) {
			registerDataSetObserver(observer);
		}
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.audio_list_row, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		String title = item.getTitle();
		((TextView) row.findViewById(R.id.episode_title)).setText(
				title != null && title.length() > 0 ? title : item.getUri());
		((TextView) row.findViewById(R.id.episode_status)).setText(getStatusText(position, item));
		int progress = audioCache != null ? audioCache.getProgress(item.getUri()) : 0;
		((TextView) row.findViewById(R.id.episode_position)).setText(progress > 0
				? activity.getString(R.string.episode_position, TimeFormatter.formatTime(progress)) : "");
		return row;
	}

	/**
	 * The playback state while AudioService has this episode, else the state of its download:
	 * downloaded, or waiting, downloading, cancelled or failed; empty for an episode that is
	 * neither.
	 */
	private String getStatusText(int position, AudioItem item) {
		AudioService service = activity.audioService;
		if (service != null && playlist.matches(service.getPlaylist())
				&& playlist.isCurrentIndex(position) && item.isSameAs(service.getCurrentItem())) {
			switch (service.getState()) {
				case Preparing:
					return activity.getString(R.string.loading);
				case Playing:
					return (service.isStreaming() ? ItemStatus.STREAMING : ItemStatus.PLAYING).getText(activity);
				case Paused:
					return ItemStatus.PAUSED.getText(activity);
				default:
					break;
			}
		}
		if (audioCache != null) {
			if (audioCache.isCached(item.getUri())) {
				return ItemStatus.DOWNLOADED.getText(activity);
			}
			ItemStatus status = audioCache.getStatus(item.getUri());
			if (status == ItemStatus.QUEUED || status == ItemStatus.DOWNLOADING
					|| status == ItemStatus.CANCELLED || status == ItemStatus.ERROR) {
				return status.getText(activity);
			}
		}
		return "";
	}
}
