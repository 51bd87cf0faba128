package com.mivorio.dev128364.app319852;

/**
 * What Podcast7303_PlaylistManager last did with the playlist; it stores the name in its shared
 * preferences and sends it in the STATUS extra of its broadcasts.
 */
enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	/** Loaded, and younger than the maximum age. */
	FRESH,
	/** Loaded, but older than the maximum age (or saved in the future). */
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
