/*
 * Forwards each refresh notification to the feed's refreshList(true).
 */
package com.mivorio.dev128364.app319852;

final class RefreshCallback implements RefreshListener {
	final Rss48463 feed;
	
	RefreshCallback(Rss48463 feed)	{
		this.feed = feed;
	}
	
	@Override public final void onRefresh()	{
		feed.refreshList(true);
	}
}
