package com.mivorio.dev128364.app319852;

import android.content.pm.ResolveInfo;

/**
 * An activity that resolves the share intent, with the score its usage history gives it.
 */
final class RankedApp implements Comparable<RankedApp>
{
	final ResolveInfo info;
	float score;

	RankedApp(ResolveInfo info)
	{
		this.info = info;
	}

	@Override
	public final int compareTo(RankedApp other)
	{
		// Highest score first.
		return Float.compare(other.score, score);
	}
}
