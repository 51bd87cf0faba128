/*
 * Asks the user, in a dialog on the screen's activity, whether a page's origin may use the
 * location, and passes the answer back to the WebView. Subclasses decide through
 * geolocationEnabled whether to ask at all.
 */
package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/** The website screens' chrome client: asks the user before a page may use the location. */
abstract class SiteChromeClient extends WebChromeClient {

	private final Activity activity;

	SiteChromeClient(Activity activity) {
		this.activity = activity;
	}

	abstract boolean geolocationEnabled();

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		// When the screen has geolocation off, the request is refused at once and no dialog is
		// shown.
		if (!geolocationEnabled()) {
			callback.invoke(origin, false, false);
			return;
		}
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener, so only Allow grants. The last argument,
				// false, means the answer is not kept, so the page is asked about again on its
				// next request.
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.geolocation_prompt, origin))
				.setPositiveButton(R.string.allow, answer)
				.setNegativeButton(R.string.deny, answer)
				.show();
	}
}
