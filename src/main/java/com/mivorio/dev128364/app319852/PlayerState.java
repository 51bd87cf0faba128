package com.mivorio.dev128364.app319852;

/**
 * State of the player, as AudioService reports it in the STATE extra (by name) and a Playlist
 * keeps it. Idle is the state before anything was played.
 */
enum PlayerState {
	Idle,
	Stopped,
	Preparing,
	Playing,
	Paused
}
