package com.mivorio.dev128364.app319852;

/** Where a screen places its banner; NONE shows no banner. */
enum BannerPosition {
	NONE
}
