package com.mivorio.dev128364.app319852;

import android.os.Bundle;

/**
 * Shows what a live stream's ICY headers say, as StreamMetadataLoader read them: the station
 * (name, genre, bit rate, site) and its description.
 */
final class StreamMetadataListener extends TrackInfoListener {

	StreamMetadataListener(Podcast7303 activity, AudioItem item) {
		super(activity, item);
	}

	@Override
	void show(Bundle headers) {
		StringBuilder station = new StringBuilder();
		for (String name : new String[] {"icy-name", "icy-genre", "icy-br", "icy-url"}) {
			String value = headers.getString(name);
			if (value != null && value.length() > 0) {
				if (station.length() > 0) {
					station.append('\n');
				}
				station.append(name.equals("icy-br") ? value + " kbit/s" : value);
			}
		}
		activity.trackInfoTitle = either(item.getTitle(), headers.getString("icy-name"));
		activity.trackInfoArtist = item.getArtist();
		activity.trackInfoAlbum = item.getAlbum();
		activity.trackInfoYear = item.getYear();
		activity.trackInfoShoutcast = station.toString();
		activity.trackInfoDescription = either(headers.getString("icy-description"), item.getDescription());
	}
}
