package com.mivorio.dev128364.app319852;

/**
 * What AudioService holds of the audio focus: none, none but it may play quietly (duck), or the
 * focus itself.
 */
enum FocusState
{
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
