/*
 * An RSS feed list screen built on RSSActivityBase. It gives the base class the feed URL, the row
 * layout, the detail screen class and the ListView inside a pull-to-refresh wrapper, and forwards
 * refresh start and end to that wrapper. A tap opens an entry and a long press shares its link
 * through a chooser. Both map list positions to cursor rows through headerOffset. The list's
 * scroll state is saved with the instance state, held in listState, and applied once on the next
 * onResume.
 */
package com.mivorio.dev128364.app319852;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss48463 extends RSSActivityBase implements OnItemClickListener, OnItemLongClickListener
{
	/**
	 * Static, so every instance of this activity shares it; shouldLoadList asks it whether the
	 * "list" screen may load.
	 */
	private static NavigationHelper listChecker = new NavigationHelper();
	
	private PullToRefreshListView mPullRefreshListView;

	private boolean textOnly = false;
	private boolean mediaOnly = false;
	
	RssDisplayMode displayMode = RssDisplayMode.SHOW_RSS_CONTENT;
	
	/**
	 * Holds the list's scroll state from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState = null;

	// Offset added to list positions to get cursor positions
	private int headerOffset = 0;
	
	/**
	 * 0 selects plain rows with a 2-pixel colored divider; 1 selects card rows with no divider, in
	 * both getRowLayout and onCreate.
	 */
	private int layoutStyle = 0;
	
	@Override
	protected final RssDisplayMode getDisplayMode() 
	{
		return displayMode;
	}
	
	@Override
	protected final void setListAdapter(FeedListAdapter adapter) 
	{
		if(mPullRefreshListView != null)
		{
			ListView list = mPullRefreshListView.getRefreshableView();
			if(list != null)
			{	
				list.setAdapter(adapter);
			}
		}
	}
	
	@Override
	protected final String getFeedUrl() 
	{
		return getString(R.string.Rss48463_rss_feed_url);
	}
	
	@Override
	protected final boolean isTextOnly() 
	{
		return textOnly;
	}
	
	@Override
	protected final boolean isMediaOnly() 
	{
		return mediaOnly;
	}
	
	@Override
	protected final int getRowLayout() 
	{
		// With both flags false and layoutStyle 0 this returns rss_entry_row. If either flag is
		// set, the media row variants are chosen instead.
		if (!textOnly && !mediaOnly)
		{
			// We have a card-style layout
			if(layoutStyle == 1)
			{
				return R.layout.rss_entry_row_card;
			}
			
			// otherwise return default
			return R.layout.rss_entry_row;
		}
		
		if(layoutStyle == 1)
		{
			return R.layout.rss_media_entry_row_card;
		}
		
		return R.layout.rss_media_entry_row;
	}
	
	@Override
	protected final ListView getListView() 
	{
		ListView result = null;
		
		if(mPullRefreshListView != null)
		{
			result = mPullRefreshListView.getRefreshableView();
		}
		
		return result;
	}
	
	@Override
	protected final FeedListAdapter getListAdapter() 
	{		
		FeedListAdapter result = null;

		if(mPullRefreshListView != null)
		{
			ListView list = mPullRefreshListView.getRefreshableView();
			if(list != null)
			{	
				// ListView wraps its adapter in a HeaderViewListAdapter when it has header or
				// footer views, so the FeedListAdapter is taken out of that wrapper.
				result = (FeedListAdapter) (((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter());
			}
		}
		
		return result;
	}
	
	@Override
	protected final void onRefreshComplete()
	{
		if(mPullRefreshListView != null)
		{
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	protected final void onRefreshStart()
	{
		if(mPullRefreshListView != null)
		{
			mPullRefreshListView.setRefreshing();
		}
	}
	
	@Override
	protected final Class<?> getDetailActivityClass()
	{
		return RSSClassicContentActivity.class;
	}
	
	@Override
	protected final boolean shouldLoadList()
	{
		return listChecker.isAllowed(this, "list");
	}
	
	@Override
	protected final Intent createHomeIntent()
	{
		Intent result = new Intent(this, Rss48463.class);
		// CLEAR_TOP reuses an existing instance of this screen and removes the activities above it
		// instead of stacking a second copy.
		result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		result.putExtra("HomeAsUp", true);
		return result;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.rss_list_rss48463);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		// headerOffset becomes -1 to skip the header row at list position 0. For example, a tap on
		// position 3 maps to cursor row 2.
		headerOffset--;

		if (mPullRefreshListView != null) 
		{
			mPullRefreshListView.setOnRefreshListener(new RefreshCallback(this));
			
			ListView list = mPullRefreshListView.getRefreshableView();
			if(list != null)
			{
				list.setFooterDividersEnabled(false);
				
				if(layoutStyle == 0)
				{
					list.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					list.setDividerHeight(2);
				}
				else if(layoutStyle == 1)
				{
					list.setDivider(null);
					list.setDividerHeight(0);
				}
				
				list.setOnItemLongClickListener(this);
				list.setOnItemClickListener(this);
			}
		}

		// super.onCreate runs last, so any list hook the base class calls during creation already
		// sees the ListView and its listeners.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A tap on the header row passes -1 to openItem.
		openItem(headerOffset + position);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		int listPos = headerOffset + position;
		
		// The header row gives a negative position and shares nothing, but the long press is still
		// consumed by returning true.
		if (listPos >= 0)
		{
			Cursor cursor = mCursor;
			// Advance to the correct record
			cursor.moveToPosition(listPos);
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			// A non-empty link gets ": " appended before it is shared; an empty link is sent as
			// empty text.
			if(!link.equals(""))
			{
				link += ": ";
			}
			
			intent.putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(intent, getString(R.string.share_using)));	
		}

		return true;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	    // Restore the previously serialized list state data
		listState = savedInstanceState.getParcelable( "listState" );
		
	    super.onRestoreInstanceState(savedInstanceState);
	}
	
	// Restore the saved state of our list view
	@Override
	protected void onResume() 
	{
	    // The saved state is applied only once and then cleared, so later resumes keep the current
	    // scroll position.
	    if ( listState != null ) 
	    {
	    	if(mPullRefreshListView != null)
	    	{
	    		ListView list = mPullRefreshListView.getRefreshableView();
	    		list.onRestoreInstanceState(listState);
	    	}
	    	
	    	listState = null;
	    }

	    super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
		
		if(mPullRefreshListView != null)
    	{
    		ListView list = mPullRefreshListView.getRefreshableView();
			// save the list state to member variable
			listState = list.onSaveInstanceState(); 
    	}
		
		// Save the list state as instance state
		savedInstanceState.putParcelable( "listState", listState );
	}
}
