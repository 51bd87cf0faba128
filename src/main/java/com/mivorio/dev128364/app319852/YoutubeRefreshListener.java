/*
 * Answers each refresh request by asking the target to refresh its feed with the flag set to true.
 */
package com.mivorio.dev128364.app319852;

final class YoutubeRefreshListener
	implements RefreshListener
{
	final Youtube84708 target;

	YoutubeRefreshListener(Youtube84708 target)
	{
		this.target = target;
	}

	@Override
	public final void onRefresh()
	{
		target.refreshFeed(true);
	}
}
