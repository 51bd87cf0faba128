package com.mivorio.dev128364.app319852;

import java.util.List;

/**
 * Orders the chooser's apps by their usage history, most wanted first.
 */
interface Ranker
{
	public void rank(List<RankedApp> apps, List<AppUsage> usages);
}
