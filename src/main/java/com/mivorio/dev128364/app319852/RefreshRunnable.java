package com.mivorio.dev128364.app319852;

final class RefreshRunnable
	implements Runnable
{
	final HistoryLoader host;

	RefreshRunnable(HistoryLoader host)
	{
		this.host = host;
	}

	@Override
	public final void run()
	{
		// History is pruned before sorting, and both calls go to the host's owner.
		host.owner.pruneHistory();
		host.owner.sortActivities();
	}
}
