package com.mivorio.dev128364.app319852;

/**
 * What Playlist.moveToNext does at the end of a track: OFF stops after the last track, ONE_TRACK
 * plays the same track again when it completes, ALL_TRACKS starts over after the last track.
 */
enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
