package com.mivorio.dev128364.app319852;

import android.content.Context;

/**
 * A utility class for working with screen display types.
 */
public final class PhoneScreenHelper
{  

	/**
	 * Determines whether or not the application is running on a small screen device.
	 * 
	 * @param context - This can be the Application Context or an Activity Context.
	 *
	 * @return true if the application is running on a small screen device; otherwise, false.
	 */
	public static boolean isSmallScreen(Context context)
	{
		// A null context makes isLargeScreen return true, so it counts as not small.
		return !LargeScreenHelper.isLargeScreen(context);
	}
	
	
}
