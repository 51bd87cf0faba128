package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * A utility class for working with screen display types.
 */
public final class LargeScreenHelper
{
	/**
	* Determines whether or not the application is running on a large screen device.
	* 
	* @param context - This can be the Application Context or an Activity Context.
	*
	* @return true if the application is running on a large screen device; otherwise, false.
	*/
	public static boolean isLargeScreen(Context context) 
	{	
		// With a null context the device is reported as large.
		boolean largeScreen = true;				
		DisplayMetrics metrics = new DisplayMetrics();

		if(context != null)
		{
			if(context instanceof Activity)
			{
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			}
			else
			{
				Resources resources = context.getResources();
				
				metrics = new DisplayMetrics();
				
				if(resources != null)
				{
					// If resources are null, the empty metrics have a height of 0 and the device
					// counts as small.
					metrics = resources.getDisplayMetrics();
				}
			}		
		}
		
		if(context != null && metrics != null)
		{
			// The threshold is in raw pixels, not dp, and follows the current orientation. A
			// height of 480 px gives small, and 800 px gives large.
			if (metrics.heightPixels > 500)
			{
				largeScreen = true;
			}
			else 
			{
				largeScreen = false;
			} 								
		}
		
		return largeScreen;								
	}
}
