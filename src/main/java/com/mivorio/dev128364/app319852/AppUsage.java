package com.mivorio.dev128364.app319852;

import android.content.ComponentName;

/**
 * One record of the usage history: the activity chosen and how much the choice counts.
 */
final class AppUsage
{
	final ComponentName component;
	final float usageScore;

	AppUsage(ComponentName component, float score)
	{
		this.component = component;
		usageScore = score;
	}
}
