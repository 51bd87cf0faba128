package com.mivorio.dev128364.app319852;

final class RefreshRunnable
	implements Runnable
{
	final ChooserHost host;

	RefreshRunnable(ChooserHost chooserhost)
	{
		host = chooserhost;
	}

	@Override
	public final void run()
	{
		// State is updated before layout, and both calls go to the host's owner.
		host.owner.updateState();
		host.owner.updateLayout();
	}
}
