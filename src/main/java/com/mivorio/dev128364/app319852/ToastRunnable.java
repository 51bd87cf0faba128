/*
 * Holds a message and an application context, and shows the message as a short toast when run.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable
	implements Runnable
{
	private final String message;
	private final Context appContext;

	public ToastRunnable(String message, Context context)
	{
		this.message = message;
		// Keeping the application context rather than the caller's context avoids holding on to an
		// activity after it ends.
		appContext = context.getApplicationContext();
	}

	@Override
	public final void run()
	{
		if(appContext != null)
		{
			Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
		}
	}
}
