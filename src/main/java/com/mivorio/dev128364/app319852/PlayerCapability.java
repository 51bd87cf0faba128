package com.mivorio.dev128364.app319852;

/**
 * What an AudioPlayer can do with what it has loaded. A live stream has no length, so it cannot
 * be moved to a position.
 */
enum PlayerCapability
{
	SEEK_TO
}
