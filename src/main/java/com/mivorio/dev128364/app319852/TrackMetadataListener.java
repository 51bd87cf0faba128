/*
 * Fills the track info fields from the loader's tags. Each null or empty tag falls back to the
 * item's own value.
 */
package com.mivorio.dev128364.app319852;

import android.os.Bundle;

/** Shows the tags of an episode file or asset, as FileMetadataLoader and AssetMetadataLoader read them. */
final class TrackMetadataListener extends TrackInfoListener {

	TrackMetadataListener(Podcast7303 activity, AudioItem item) {
		super(activity, item);
	}

	@Override
	void show(Bundle tags) {
		activity.trackInfoTitle = either(tags.getString(TrackInfoLoader.TITLE), item.getTitle());
		activity.trackInfoArtist = either(tags.getString(TrackInfoLoader.ARTIST), item.getArtist());
		activity.trackInfoAlbum = either(tags.getString(TrackInfoLoader.ALBUM), item.getAlbum());
		activity.trackInfoYear = either(tags.getString(TrackInfoLoader.YEAR), item.getYear());
		// A file or asset has no station, so the station text is cleared rather than kept from an
		// earlier live stream.
		activity.trackInfoShoutcast = null;
		// The file's tags carry no description, so the item's own description is always used.
		activity.trackInfoDescription = item.getDescription();
	}
}
