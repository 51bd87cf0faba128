package com.mivorio.dev128364.app319852;

/**
 * How a feed screen shows a tapped item. SHOW_RSS_CONTENT opens the item's own screen with its
 * stored content.
 */
enum RssDisplayMode
{
	SHOW_RSS_CONTENT
}
