package com.mivorio.dev128364.app319852;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links. The store is a build setting: Google Play unless AMAZON_MARKET or
 * ALTERNATE_MARKET_URL says otherwise.
 */
final class MarketUtils {

	static final boolean AMAZON_MARKET = false;

	/** The alternate market's page URL, to which a sublink is appended; empty for none. */
	static final String ALTERNATE_MARKET_URL = "";

	private MarketUtils() {
	}

	static boolean isAmazonMarket() {
		return AMAZON_MARKET;
	}

	static boolean isAlternateMarket() {
		return !AMAZON_MARKET && ALTERNATE_MARKET_URL.length() > 0;
	}

	static String getAlternateMarketUrl(Context context, String sublink) {
		return ALTERNATE_MARKET_URL.length() > 0 ? ALTERNATE_MARKET_URL + sublink : null;
	}

	/**
	 * Turns a Google Play sublink into Amazon's form: an app's details page "details?id=x" becomes
	 * "android?p=x", a search "search?q=x" becomes "android?s=x"; anything else gives "".
	 */
	static String toAmazonPath(String sublink) {
		if (sublink.startsWith("details?id=")) {
			return "android?p=" + sublink.substring("details?id=".length());
		}
		if (sublink.startsWith("search?q=")) {
			return "android?s=" + sublink.substring("search?q=".length());
		}
		return "";
	}

	/** Opens the store's own link, or the web page when no app handles it. */
	static void openLink(Context context, String storeUri, String webUrl) {
		try {
			view(context, storeUri);
		} catch (ActivityNotFoundException e) {
			try {
				view(context, webUrl);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static void view(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
