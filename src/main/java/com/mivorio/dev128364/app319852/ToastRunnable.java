package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable
	implements Runnable
{
	private final String message;
	/**
	 * Holds the application context rather than the caller's context, so a queued toast does not
	 * keep an Activity alive.
	 */
	private final Context appContext;

	public ToastRunnable(String s, Context context)
	{
		message = s;
		appContext = context.getApplicationContext();
	}

	@Override
	public final void run()
	{
		if(appContext != null)
		{
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(appContext, message, 0).show();
		}
	}
}
