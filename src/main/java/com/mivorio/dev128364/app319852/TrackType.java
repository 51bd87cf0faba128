package com.mivorio.dev128364.app319852;

/** Kind of an AudioItem, from the media type it was given. */
enum TrackType {
	AUDIO,
	LIVE_STREAM;

	boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	/**
	 * Playlist and stream media types (m3u, pls) name live streams; anything else is a file.
	 */
	static TrackType fromMediaType(String mediaType) {
		if (mediaType != null) {
			String type = mediaType.trim().toLowerCase(java.util.Locale.US);
			if (type.equals("audio/x-mpegurl")
			|| type.equals("audio/mpegurl")
			|| type.equals("application/vnd.apple.mpegurl")
			|| type.equals("audio/x-scpls")) {
				return LIVE_STREAM;
			}
		}
		return AUDIO;
	}
}
