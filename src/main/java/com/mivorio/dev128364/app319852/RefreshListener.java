package com.mivorio.dev128364.app319852;

/** Hears a pull-to-refresh list's request for a refresh. */
interface RefreshListener
{
	void onRefresh();
}
