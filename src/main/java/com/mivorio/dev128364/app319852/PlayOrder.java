package com.mivorio.dev128364.app319852;

/** Order in which Playlist.moveToNext and moveToPrevious walk the items. */
enum PlayOrder {
	SEQUENTIAL,
	SHUFFLE
}
