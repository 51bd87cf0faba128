package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that tells whether its page can still scroll sideways, so the WebViewPager holding it
 * knows when a swipe belongs to the page and when it turns to the next one.
 */
public class ExtendedWebView extends WebView
{
	public ExtendedWebView(Context context)
	{
		super(context);
	}

	/**
	 * Whether the page can scroll further in the direction given: negative towards its left edge,
	 * positive towards its right edge.
	 */
	final boolean canScrollHorizontal(int direction)
	{
		return canScrollHorizontally(direction);
	}
}
