package com.mivorio.dev128364.app319852;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.util.Date;

/**
 * A feed item's screen: its title, date and content, one page per item of the channel (newest
 * first, as in the list), so a swipe moves to the next or previous item. The menu opens the
 * item's link in a browser.
 */
public class RSSClassicContentActivity extends SherlockActivity
{
	private Cursor mCursor;

	private WebViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);

		ActionBar actionBar = getSupportActionBar();
		ActionBarStyler.setHomeIcon(actionBar, true, null);

		mCursor = getContentResolver().query(FeedData.CONTENT_URI, null, "channel_id = ?",
			new String[] { String.valueOf(getIntent().getLongExtra("CHANNEL_ID", -1)) }, "pubdate DESC");

		pager = (WebViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return mCursor.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				ExtendedWebView page = new ExtendedWebView(RSSClassicContentActivity.this);
				// Tagged with its position, so the page on show can be found.
				page.setTag(position);
				mCursor.moveToPosition(position);
				page.loadDataWithBaseURL(column("link"), pageHtml(), "text/html", "utf-8", null);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object)
			{
				return view == object;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showTitle(position);
			}
		});

		int position = getIntent().getIntExtra("POSITION", 0);
		pager.setCurrentItem(position);
		showTitle(position);
	}

	private String column(String name)
	{
		return mCursor.getString(mCursor.getColumnIndexOrThrow(name));
	}

	private void showTitle(int position)
	{
		if (mCursor.moveToPosition(position))
		{
			ActionBarStyler.setTitle(getSupportActionBar(), column("title"));
		}
	}

	/**
	 * The current row as a page: its title, its date when it has one, and its content, else its
	 * description.
	 */
	private String pageHtml()
	{
		StringBuilder html = new StringBuilder("<html><body><h2>").append(TextUtils.htmlEncode(column("title"))).append("</h2>");
		Date date = mCursor.getInt(mCursor.getColumnIndexOrThrow("has_date")) != 0 ? DateParser.parse(column("pubdate")) : null;
		if (date != null)
		{
			html.append("<p><small>").append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date)).append("</small></p>");
		}
		String content = column("content");
		html.append(TextUtils.isEmpty(content) ? column("description") : content);
		return html.append("</body></html>").toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.rss_content_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.open_in_browser:
				// An item without a link opens nothing.
				if (mCursor.moveToPosition(pager.getCurrentItem()) && !TextUtils.isEmpty(column("link")))
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(column("link"))));
				}
				return true;
			case android.R.id.home:
				// Up goes back to the list this screen was opened from.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy()
	{
		mCursor.close();
		super.onDestroy();
	}
}
