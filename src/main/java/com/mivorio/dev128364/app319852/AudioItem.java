package com.mivorio.dev128364.app319852;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * One track of a Playlist. Its uri is an http(s) URL (streamed or downloaded), a local file path
 * or file: URL, or a bare file name in the playlist's asset folder. Public, as Parcel reads its
 * CREATOR by reflection.
 */
public final class AudioItem implements Parcelable {

	private final String uri;
	private final String title;
	private final String description;
	private final String mediaType;
	private final String date;
	private final String album;
	private final String artist;
	private final String year;
	/** In seconds; 0 when not known. */
	private final int duration;

	AudioItem(String uri, String title, String description, String mediaType) {
		this(uri, title, description, mediaType, null, null, null, null, 0);
	}

	AudioItem(String uri, String title, String description, String mediaType,
			String date, String album, String artist, String year, int duration) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.mediaType = mediaType;
		this.date = date;
		this.album = album;
		this.artist = artist;
		this.year = year;
		this.duration = duration;
	}

	String getUri() { return uri; }

	/** The same as getUri. */
	String getSource() { return uri; }

	String getTitle() { return title; }

	String getDescription() { return description; }

	String getMediaType() { return mediaType; }

	String getDate() { return date; }

	String getAlbum() { return album; }

	String getArtist() { return artist; }

	String getYear() { return year; }

	int getDuration() { return duration; }

	TrackType getTrackType() {
		return TrackType.fromMediaType(mediaType);
	}

	private String getScheme() {
		return uri != null ? Uri.parse(uri).getScheme() : null;
	}

	/** True for http and https URLs, which the audio cache can download. */
	boolean isDownloadable() {
		String scheme = getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/** True for a bare file name, read from the playlist's folder in the app's assets. */
	boolean isAsset() {
		return uri != null && uri.length() > 0 && getScheme() == null && !uri.startsWith("/");
	}

	/** True for an absolute file path or a file: URL. */
	boolean isLocalFile() {
		String scheme = getScheme();
		return uri != null && (uri.startsWith("/") || "file".equalsIgnoreCase(scheme));
	}

	/** The same as isLocalFile. */
	boolean isLocal() { return isLocalFile(); }

	private File getFile() {
		return isLocalFile() ? new File(Uri.parse(uri).getPath()) : null;
	}

	/** True for a local file on the external storage. */
	boolean isExternal() {
		File file = getFile();
		File external = Environment.getExternalStorageDirectory();
		return file != null && external != null
				&& file.getAbsolutePath().startsWith(external.getAbsolutePath() + "/");
	}

	/** True when there is nothing to play: no uri, or a local file that does not exist. */
	boolean isUnavailable() {
		File file = getFile();
		return uri == null || uri.length() == 0 || (file != null && !file.exists());
	}

	/** True when both name the same track: same uri, title, description and media type. */
	boolean isSameAs(AudioItem other) {
		return other != null
				&& TextUtils.equals(uri, other.uri)
				&& TextUtils.equals(title, other.title)
				&& TextUtils.equals(description, other.description)
				&& TextUtils.equals(mediaType, other.mediaType);
	}

	/** True when both are null or a.isSameAs(b). */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == null ? b == null : a.isSameAs(b);
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject()
				.put("uri", uri)
				.put("title", title)
				.put("description", description)
				.put("mediaType", mediaType)
				.put("date", date)
				.put("album", album)
				.put("artist", artist)
				.put("year", year)
				.put("duration", duration);
	}

	static AudioItem fromJson(JSONObject json) {
		return new AudioItem(json.optString("uri", null), json.optString("title", null),
				json.optString("description", null), json.optString("mediaType", null),
				json.optString("date", null), json.optString("album", null),
				json.optString("artist", null), json.optString("year", null),
				json.optInt("duration", 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(mediaType);
		dest.writeString(date);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
		dest.writeInt(duration);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
