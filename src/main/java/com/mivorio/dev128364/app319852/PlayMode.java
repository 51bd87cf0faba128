package com.mivorio.dev128364.app319852;

/**
 * How an episode is played: STREAM plays it from its URL, DOWNLOAD downloads it first and plays the
 * downloaded file. The play mode preference stores these names.
 */
enum PlayMode {
	STREAM,
	DOWNLOAD
}
