package com.mivorio.dev128364.app319852;

/** Order of a playlist's items; MANUAL keeps them as they were given. */
enum SortMode {
	MANUAL
}
