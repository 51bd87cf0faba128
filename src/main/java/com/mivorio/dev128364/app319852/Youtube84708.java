/*
 * Shows one channel's stored videos from YouTubeFeedProvider, newest first. The list is filled
 * from the database, not straight from the network. refreshFeed downloads and parses the channel's
 * Atom feed on a worker thread, then writes it through the provider by update or insert. Back on
 * the UI thread, it swaps a fresh cursor into the adapter. channelId must be found before the
 * first query, because every entry read and write is filtered by it.
 */
package com.mivorio.dev128364.app319852;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.squareup.picasso.Picasso;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The YouTube section: a channel's videos, newest first. Pulling the list down downloads the
 * channel's feed again; a tap opens the video.
 */
public class Youtube84708 extends SherlockActivity implements OnItemClickListener
{
	private static NavigationHelper listHelper = new NavigationHelper();

	private PullToRefreshListView mPullRefreshListView;
	private SimpleCursorAdapter adapter;
	private long channelId = -1;
	int navigationMode = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtube_list_youtube84708);

		if (navigationMode == -1)
		{
			navigationMode = ActionBarStyler.getNavigationMode(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarStyler.setupActionBar(actionBar, false, listHelper.getNavigationList(this, "list"));
			ActionBarStyler.setNavigationMode(actionBar, navigationMode);
		}

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Each pull on the list calls back into refreshFeed with force.
		mPullRefreshListView.setOnRefreshListener(new YoutubeRefreshListener(this));
		mPullRefreshListView.getRefreshableView().setOnItemClickListener(this);

		// Must come before queryEntries, which filters by channelId.
		channelId = findChannel(getString(R.string.Youtube84708_feed_url));
		adapter = new SimpleCursorAdapter(this, R.layout.youtube_entry_row, queryEntries(),
				new String[] { "title", "pubdate", "thumb" }, new int[] { R.id.title, R.id.date, R.id.thumb }, 0);
		// Returning true means the binder has set the view. Returning false lets
		// SimpleCursorAdapter set the text itself, which happens for the title and for short
		// dates.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
				String value = cursor.getString(columnIndex);
				if (view instanceof ImageView)
				{
					// Picasso loads the thumbnail URL into the row's image. With no URL, nothing
					// is loaded and the view is left as it is.
					if (value != null && value.length() > 0)
					{
						Picasso.with(Youtube84708.this).load(value).into((ImageView) view);
					}
					return true;
				}
				// Only dates longer than ten characters are cut to their yyyy-MM-dd part. Shorter
				// ones fall through and are shown whole.
				if (view.getId() == R.id.date && value != null && value.length() > 10)
				{
					// The feed's dates are ISO 8601: the day is enough here.
					((TextView) view).setText(value.substring(0, 10));
					return true;
				}
				return false;
			}
		});
		mPullRefreshListView.getRefreshableView().setAdapter(adapter);

		// Without force, this downloads only when nothing is stored yet. A returning visit shows
		// the stored list without a network call.
		refreshFeed(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActionBarStyler.restoreNavigationMode(getSupportActionBar(), navigationMode);
	}

	@Override
	protected void onDestroy()
	{
		// changeCursor closes the adapter's current cursor.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	/** The channel's row for the feed, added when there is none yet. */
	private long findChannel(String feedUrl)
	{
		// The channel is found by its feed URL in the link column.
		Cursor cursor = getContentResolver().query(YouTubeFeedProvider.CHANNEL_URI, new String[] { "_id" }, "link=?",
				new String[] { feedUrl }, null);
		try
		{
			if (cursor.moveToFirst())
			{
				return cursor.getLong(0);
			}
		}
		finally
		{
			cursor.close();
		}
		// With no row yet, the feed URL is stored as both title and link, and the new row's id is
		// taken from the URI that insert returns.
		ContentValues values = new ContentValues();
		values.put("title", feedUrl);
		values.put("link", feedUrl);
		return ContentUris.parseId(getContentResolver().insert(YouTubeFeedProvider.CHANNEL_URI, values));
	}

	private Cursor queryEntries()
	{
		return getContentResolver().query(YouTubeFeedProvider.ENTRY_URI, null, "channel_id=?",
				new String[] { Long.toString(channelId) }, "pubdate DESC");
	}

	/**
	 * Downloads the channel's feed and stores its videos. Without force, only a channel with no
	 * videos stored yet is refreshed; a pull on the list always refreshes.
	 */
	void refreshFeed(boolean force)
	{
		// getCount counts the entries in the adapter's current cursor.
		if (!force && adapter.getCount() > 0)
		{
			return;
		}
		mPullRefreshListView.setRefreshing();
		final String feedUrl = getString(R.string.Youtube84708_feed_url);
		// Download, parsing and database writes run off the main thread. Only the adapter and list
		// calls go back to it.
		new Thread()
		{
			@Override
			public void run()
			{
				boolean stored;
				try
				{
					// storeEntries runs only after the whole feed has parsed. A network or parse
					// failure therefore stores nothing and leaves the list as it was.
					storeEntries(readFeed(feedUrl));
					stored = true;
				}
				catch (Exception e)
				{
					stored = false;
				}
				final boolean succeeded = stored;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// A finishing screen gets no new cursor, which onDestroy would not close.
						if (!isFinishing())
						{
							adapter.changeCursor(queryEntries());
						}
						// The refresh indicator is stopped on failure as well as on success.
						mPullRefreshListView.onRefreshComplete();
						if (!succeeded)
						{
							Toast.makeText(Youtube84708.this, R.string.youtube_refresh_error, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}

	/** The entries of a channel's Atom feed: title, yt:videoId, published, media:group's description and thumbnail. */
	private static List<ContentValues> readFeed(String feedUrl) throws Exception
	{
		List<ContentValues> entries = new ArrayList<ContentValues>();
		InputStream in = new URL(feedUrl).openStream();
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName gives local names, so yt:videoId matches "videoId" and
			// media:thumbnail matches "thumbnail".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(in, null);
			ContentValues entry = null;
			// An entry is built from its start tag and added at its end tag. Tags outside any
			// entry are skipped because entry is null there.
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
			{
				String name = parser.getName();
				if (event == XmlPullParser.END_TAG && "entry".equals(name) && entry != null)
				{
					entries.add(entry);
					entry = null;
				}
				else if (event != XmlPullParser.START_TAG)
				{
					continue;
				}
				else if ("entry".equals(name))
				{
					entry = new ContentValues();
				}
				else if (entry == null)
				{
					continue;
				}
				else if ("title".equals(name) && parser.getDepth() == 3)
				{
					entry.put("title", parser.nextText().trim());
				}
				else if ("videoId".equals(name))
				{
					entry.put("video_id", parser.nextText().trim());
				}
				else if ("published".equals(name))
				{
					entry.put("pubdate", parser.nextText().trim());
				}
				else if ("description".equals(name))
				{
					entry.put("description", parser.nextText().trim());
				}
				else if ("thumbnail".equals(name))
				{
					// The thumbnail's URL is in its url attribute, not its text. A later thumbnail
					// in the same entry replaces an earlier one.
					entry.put("thumb", parser.getAttributeValue(null, "url"));
				}
			}
		}
		finally
		{
			in.close();
		}
		return entries;
	}

	/** Adds the channel's new videos and updates those already stored, found by video id. */
	private void storeEntries(List<ContentValues> entries)
	{
		// This is the device's local time with no zone, written to both the entries and the
		// channel.
		String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
		for (ContentValues entry : entries)
		{
			entry.put("channel_id", channelId);
			entry.put("last_update", now);
			// An entry is matched by channel and video id. Updating first means a video already
			// stored keeps its row and its has_been_read value.
			if (getContentResolver().update(YouTubeFeedProvider.ENTRY_URI, entry, "channel_id=? AND video_id=?",
					new String[] { Long.toString(channelId), entry.getAsString("video_id") }) == 0)
			{
				// Only new rows start unread. An updated row's read flag is never reset.
				entry.put("has_been_read", false);
				getContentResolver().insert(YouTubeFeedProvider.ENTRY_URI, entry);
			}
		}
		ContentValues channel = new ContentValues();
		channel.put("last_update", now);
		// Stamps the channel's row with the time of this refresh.
		getContentResolver().update(ContentUris.withAppendedId(YouTubeFeedProvider.CHANNEL_URI, channelId), channel, null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The header row has no cursor behind it.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		if (cursor == null)
		{
			return;
		}
		// The video id is taken from the cursor row, and the video opens in any app that handles
		// the watch URL.
		String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
		ContentValues read = new ContentValues();
		read.put("has_been_read", true);
		// id is the row's _id as the cursor adapter reports it, so the update marks exactly this
		// entry as read.
		getContentResolver().update(ContentUris.withAppendedId(YouTubeFeedProvider.ENTRY_URI, id), read, null, null);
	}
}
