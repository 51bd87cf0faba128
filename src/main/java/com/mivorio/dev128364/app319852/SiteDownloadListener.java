package com.mivorio.dev128364.app319852;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** The website screens' downloads, handed to an app that can view them. */
class SiteDownloadListener implements DownloadListener {

	private final Context context;

	SiteDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		view(context, url);
	}

	static void view(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// No app can open it: the page stays as it is.
		}
	}
}
