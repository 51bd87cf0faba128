package com.mivorio.dev128364.app319852;

/** Progress of a PlaylistCache load or save, and of a PlaylistExpander. */
enum CacheState {
	PENDING,
	RUNNING,
	DONE,
	ERROR,
	CANCELLED
}
