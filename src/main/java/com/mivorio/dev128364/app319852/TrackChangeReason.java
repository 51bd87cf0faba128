package com.mivorio.dev128364.app319852;

/**
 * Why the current track changes: MANUAL when the user asks for the next track, COMPLETED when the
 * track has played to its end (only then does RepeatMode.ONE_TRACK stay on the same track).
 */
enum TrackChangeReason {
	MANUAL,
	COMPLETED
}
