package com.mivorio.dev128364.app319852;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The feed list screens' common part: the stored items of the screen's channel, newest first; a
 * refresh through RssService that shows progress until the service broadcasts FEED_PROCESSED (the
 * service shows its own error messages); the refresh menu item and the section list in the action
 * bar. A screen's channel is its place among the sections.
 */
public abstract class RSSActivityBase extends SherlockActivity
{
	private static NavigationHelper listHelper = new NavigationHelper();

	// The channel's items, newest first; null until the list is loaded.
	protected Cursor mCursor;

	private long channelId = -1;

	private boolean refreshing = false;

	private MenuItem refreshItem;

	int navigationMode = -1;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshing = false;
			if (mCursor != null)
			{
				// changeCursor closes the previous cursor.
				mCursor = queryItems();
				getListAdapter().changeCursor(mCursor);
			}
			hideProgress();
			onRefreshComplete();
		}
	};

	protected abstract RssDisplayMode getDisplayMode();

	protected abstract void setListAdapter(FeedListAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isTextOnly();

	protected abstract boolean isMediaOnly();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract FeedListAdapter getListAdapter();

	protected abstract void onRefreshComplete();

	protected abstract void onRefreshStart();

	protected abstract Class<?> getDetailActivityClass();

	protected abstract boolean shouldLoadList();

	protected abstract Intent createHomeIntent();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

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

		IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app319852.intent.action.FEED_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(feedReceiver, filter);

		channelId = NavigationHelper.indexOf(this, "list");

		if (shouldLoadList())
		{
			mCursor = queryItems();
			setListAdapter(new FeedListAdapter(this, mCursor, getRowLayout(), !isTextOnly(), !isMediaOnly()));
			refreshList(false);
		}
	}

	private Cursor queryItems()
	{
		return getContentResolver().query(FeedData.CONTENT_URI, null, "channel_id = ?",
			new String[] { String.valueOf(channelId) }, "pubdate DESC");
	}

	/**
	 * Downloads the feed again through RssService. Without force, only a channel with no items
	 * stored yet is refreshed; a pull on the list or the refresh item always refreshes.
	 */
	void refreshList(boolean force)
	{
		if (!force && mCursor != null && mCursor.getCount() > 0)
		{
			return;
		}
		refreshing = true;
		onRefreshStart();
		showProgress();

		Intent intent = new Intent(this, RssService.class);
		intent.putExtra("URL", getFeedUrl());
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("MEDIA_SUPPORT", !isTextOnly());
		startService(intent);
	}

	/**
	 * Opens the item at the cursor position given; a negative position (the header) opens nothing.
	 */
	protected void openItem(int position)
	{
		if (position < 0 || mCursor == null || !mCursor.moveToPosition(position)
			|| getDisplayMode() != RssDisplayMode.SHOW_RSS_CONTENT)
		{
			return;
		}
		Intent intent = new Intent(this, getDetailActivityClass());
		intent.putExtra("CHANNEL_ID", channelId);
		intent.putExtra("POSITION", position);
		startActivity(intent);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AppLifecycle.start(this);
		ActionBarStyler.restoreNavigationMode(getSupportActionBar(), navigationMode);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		AppLifecycle.stop();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(feedReceiver);
		if (mCursor != null)
		{
			mCursor.close();
		}
		AppLifecycle.destroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		refreshItem = menu.findItem(R.id.refresh);

		// The menu is made after a refresh may have started, so its progress is shown here too.
		if (refreshing)
		{
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case R.id.refresh:
				refreshList(true);
				break;
			case android.R.id.home:
				startActivity(createHomeIntent());
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	private void hideProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
	}
}
