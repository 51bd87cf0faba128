/*
 * Lists the activities that can take a share intent and ranks them by a capped history of usages.
 * setIntent fills the list from the package manager; chooseActivity and setDefaultActivity append
 * a usage, which trims the history, queues a save and re-ranks. The usages list doubles as the
 * lock that the main thread and the serial executor's tasks share, and observers are notified
 * after each ranking.
 */
package com.mivorio.dev128364.app319852;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * The activities that resolve the share intent, ranked by the usage history kept in the named
 * file. The top-ranked activity is the default. The file is read and written off the main thread,
 * one task after another.
 */
final class ChooserModel extends DataSetObservable
{
	static final String TAG_USAGES = "usages";
	static final String TAG_USAGE = "usage";
	static final String ATTR_COMPONENT = "component";
	static final String ATTR_SCORE = "score";
	private static final int MAX_USAGES = 50;

	final Context context;
	final String historyFileName;
	final Handler handler;
	final List<AppUsage> usages;
	private final List<RankedApp> apps;
	private final Ranker ranker;
	private Intent intent;

	ChooserModel(Context ctx, String filename)
	{
		context = ctx.getApplicationContext();
		historyFileName = filename;
		handler = new Handler(Looper.getMainLooper());
		usages = new ArrayList<AppUsage>();
		apps = new ArrayList<RankedApp>();
		ranker = new WeightedRanker(this);
		// The load is queued on the serial executor, so every save queued later by addUsage runs
		// after it and no two saves overlap.
		AsyncTask.SERIAL_EXECUTOR.execute(new HistoryLoader(this));
	}

	public final void setIntent(Intent shareIntent)
	{
		intent = shareIntent;
		apps.clear();
		// Flags 0 asks for every matching activity; the list is rebuilt from scratch on each call
		// and then ranked, which also notifies observers.
		List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(shareIntent, 0);
		for(int i = 0; i < infos.size(); i++)
		{
			apps.add(new RankedApp(infos.get(i)));
		}
		sortActivities();
	}

	public final int getActivityCount()
	{
		return apps.size();
	}

	public final ResolveInfo getActivity(int index)
	{
		return apps.get(index).info;
	}

	public final int getActivityIndex(ResolveInfo activity)
	{
		for(int i = 0; i < apps.size(); i++)
		{
			// Identity, not equality: only the very ResolveInfo object handed out by getActivity
			// is found; any other yields -1.
			if(apps.get(i).info == activity)
			{
				return i;
			}
		}
		return -1;
	}

	public final ResolveInfo getDefaultActivity()
	{
		return apps.isEmpty() ? null : apps.get(0).info;
	}

	public final int getHistorySize()
	{
		synchronized(usages)
		{
			return usages.size();
		}
	}

	/**
	 * Records the choice and returns the share intent aimed at the chosen activity.
	 */
	public final Intent chooseActivity(int index)
	{
		ComponentName chosen = componentOf(apps.get(index));
		Intent choice = new Intent(intent);
		choice.setComponent(chosen);
		addUsage(new AppUsage(chosen, 1f));
		return choice;
	}

	/**
	 * Makes the activity at index the default: its usage scores the old default's lead plus 5.
	 */
	public final void setDefaultActivity(int index)
	{
		RankedApp app = apps.get(index);
		// The usage weighs the old default's lead plus 5: with the top scoring 3 and this app 1,
		// it weighs 7; picking the current default adds a usage of 5.
		addUsage(new AppUsage(componentOf(app), apps.get(0).score - app.score + 5f));
	}

	/**
	 * Drops the oldest usages over the cap.
	 */
	final void pruneHistory()
	{
		synchronized(usages)
		{
			// Usages are appended at the end, so index 0 is the oldest; at 51 entries one is
			// removed, leaving 50.
			while(usages.size() > MAX_USAGES)
			{
				usages.remove(0);
			}
		}
	}

	/**
	 * Ranks the activities anew and tells the observers.
	 */
	final void sortActivities()
	{
		synchronized(usages)
		{
			// Ranking holds the usages lock so a concurrent add or prune cannot change the list
			// mid-rank; observers are told after it is released.
			ranker.rank(apps, usages);
		}
		notifyChanged();
	}

	private void addUsage(AppUsage usage)
	{
		// Order matters: append, trim to the cap, queue the save behind any earlier load or save,
		// then re-rank with the new usage.
		synchronized(usages)
		{
			usages.add(usage);
		}
		pruneHistory();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable()
		{
			@Override
			public void run()
			{
				saveHistory();
			}
		});
		sortActivities();
	}

	private void saveHistory()
	{
		List<AppUsage> saved;
		synchronized(usages)
		{
			saved = new ArrayList<AppUsage>(usages);
		}
		FileOutputStream out = null;
		try
		{
			// MODE_PRIVATE replaces the whole file each time, so it holds the snapshot: a usages
			// root with one usage element per entry, carrying the component's flattened name and
			// its score.
			out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_USAGES);
			for(int i = 0; i < saved.size(); i++)
			{
				serializer.startTag(null, TAG_USAGE);
				serializer.attribute(null, ATTR_COMPONENT, saved.get(i).component.flattenToString());
				serializer.attribute(null, ATTR_SCORE, String.valueOf(saved.get(i).usageScore));
				serializer.endTag(null, TAG_USAGE);
			}
			serializer.endTag(null, TAG_USAGES);
			serializer.endDocument();
		}
		catch(IOException e)
		{
			Log.e("ChooserModel", "Cannot write " + historyFileName, e);
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e) { }
			}
		}
	}

	private static ComponentName componentOf(RankedApp app)
	{
		return new ComponentName(app.info.activityInfo.packageName, app.info.activityInfo.name);
	}
}
