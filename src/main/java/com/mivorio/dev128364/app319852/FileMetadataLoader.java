package com.mivorio.dev128364.app319852;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of an episode at a URL or in a local file, with MediaMetadataRetriever. */
final class FileMetadataLoader extends TrackInfoLoader<String> {

	FileMetadataLoader(TrackInfoListener listener) {
		super(listener);
	}

	@Override
	Bundle read(String uri) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String scheme = Uri.parse(uri).getScheme();
		if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			retriever.setDataSource(uri, new HashMap<String, String>());
		} else {
			retriever.setDataSource(Uri.parse(uri).getPath());
		}
		return readTags(retriever);
	}
}
