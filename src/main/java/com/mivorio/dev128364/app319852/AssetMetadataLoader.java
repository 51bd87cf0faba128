/*
 * Opens a MediaMetadataRetriever on the asset and hands it to the inherited readTags, closing the
 * asset descriptor whether reading succeeds or throws.
 */
package com.mivorio.dev128364.app319852;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import java.io.IOException;

/** Reads the tags of an episode among the app's assets, with MediaMetadataRetriever. */
final class AssetMetadataLoader extends TrackInfoLoader<AssetFileDescriptor> {

	AssetMetadataLoader(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	Bundle read(AssetFileDescriptor asset) throws IOException {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// The offset and length limit reading to this asset's own slice of the file the
			// descriptor opens.
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return readTags(retriever);
		} finally {
			asset.close();
		}
	}
}
