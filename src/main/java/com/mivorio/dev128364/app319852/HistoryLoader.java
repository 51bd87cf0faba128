/*
 * Runs off the main thread for a ChooserModel. It parses the model's history file as XML, builds
 * an AppUsage from each usage element's component and score attributes, and prepends the results
 * to the model's shared usage list under that list's lock. A refresh is then posted to the model's
 * handler. A missing file, an XML error or a read error leaves the list unchanged and posts
 * nothing.
 */
package com.mivorio.dev128364.app319852;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads its owner's usage history file off the main thread, puts the usages read before the ones
 * recorded since, and has the owner re-rank on the main thread.
 */
final class HistoryLoader implements Runnable
{
	final ChooserModel owner;

	HistoryLoader(ChooserModel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		FileInputStream in;
		try
		{
			in = owner.context.openFileInput(owner.historyFileName);
		}
		catch(FileNotFoundException e)
		{
			// Nothing shared yet.
			return;
		}
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			List<AppUsage> read = new ArrayList<AppUsage>();
			for(int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				if(type == XmlPullParser.START_TAG && ChooserModel.TAG_USAGE.equals(parser.getName()))
				{
					read.add(new AppUsage(
						ComponentName.unflattenFromString(parser.getAttributeValue(null, ChooserModel.ATTR_COMPONENT)),
						Float.parseFloat(parser.getAttributeValue(null, ChooserModel.ATTR_SCORE))));
				}
			}
			// The lock is the usages list itself, which other threads use when they record usages.
			synchronized(owner.usages)
			{
				// Inserting at index 0 places the usages from the file ahead of any added to the
				// list while the file was being read.
				owner.usages.addAll(0, read);
			}
			owner.handler.post(new RefreshRunnable(this));
		}
		catch(XmlPullParserException e)
		{
			Log.e("HistoryLoader", "Cannot read " + owner.historyFileName, e);
		}
		catch(IOException e)
		{
			Log.e("HistoryLoader", "Cannot read " + owner.historyFileName, e);
		}
		finally
		{
			// This runs both after success and after a caught error, so the stream is closed
			// either way.
			try
			{
				in.close();
			}
			catch(IOException e) { }
		}
	}
}
