package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The website screens' WebView client: progress while a page loads, and links the WebView cannot
 * show handed to other apps.
 */
abstract class SiteViewClient extends WebViewClient {

	private final Activity activity;

	SiteViewClient(Activity activity) {
		this.activity = activity;
	}

	/** Shows or hides the screen's progress. */
	abstract void setLoading(boolean loading);

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		setLoading(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		setLoading(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String scheme = url.contains(":") ? url.substring(0, url.indexOf(':')).toLowerCase() : "";
		if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
				|| scheme.equals("about") || scheme.equals("javascript")) {
			return false;
		}
		SiteDownloadListener.view(activity, url);
		return true;
	}
}
