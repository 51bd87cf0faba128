package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row. Pulling the list down past the header while it is at the top asks
 * the listener for a refresh; the header shows the refreshing state until onRefreshComplete.
 */
final class PullToRefreshListView extends FrameLayout implements View.OnTouchListener
{
	private final ListView listView;
	private final TextView header;
	private RefreshListener listener;
	private boolean refreshing;
	private float startY = -1;
	private boolean pulledFar;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setText(R.string.pull_to_refresh);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.addHeaderView(header, null, false);
		listView.setOnTouchListener(this);
		addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	ListView getRefreshableView()
	{
		return listView;
	}

	void setOnRefreshListener(RefreshListener refreshListener)
	{
		listener = refreshListener;
	}

	boolean isRefreshing()
	{
		return refreshing;
	}

	/** Shows the refreshing state without a pull, and without asking the listener. */
	void setRefreshing()
	{
		refreshing = true;
		header.setText(R.string.refreshing);
	}

	void onRefreshComplete()
	{
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? event.getY() : -1;
				pulledFar = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop())
				{
					startY = event.getY();
				}
				if (startY >= 0 && !refreshing)
				{
					// The pull must reach past the header's own height.
					pulledFar = event.getY() - startY > Math.max(header.getHeight(), 48 * getResources().getDisplayMetrics().density);
					header.setText(pulledFar ? R.string.release_to_refresh : R.string.pull_to_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (pulledFar && !refreshing)
				{
					setRefreshing();
					if (listener != null)
					{
						listener.onRefresh();
					}
				}
				startY = -1;
				pulledFar = false;
				break;
			default:
				startY = -1;
				pulledFar = false;
		}
		return false;
	}

	private boolean atTop()
	{
		return listView.getFirstVisiblePosition() == 0 && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
	}
}
