/*
 * Robolectric tests for the website section activities, their action-bar list navigation, their
 * WebViewClient, and the Market link classes. Each test builds an activity with setup() and reads
 * results from shadows: the WebView's last loaded URL and the next activity started. Choosing a
 * list entry for another section starts that section's activity, which selects the same index. A
 * store entry starts an ACTION_VIEW intent instead, and after the main looper runs, the list again
 * shows the current screen.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The website screens, the section list that joins the screens, and the store links. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	@Test
	public void websiteLoadsItsLocalPageAndListsAllSections() {
		Website188444 activity = Robolectric.buildActivity(Website188444.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		// Each screen loads index.html from the asset folder named after its class.
		assertEquals("file:///android_asset/Website188444/index.html", shadowOf(webView).getLastLoadedUrl());
		ActionBar actionBar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		// Nine entries in list mode, with this screen at index 3.
		assertEquals(9, actionBar.getNavigationItemCount());
		assertEquals(3, actionBar.getSelectedNavigationIndex());
	}

	@Test
	public void pagesShowProgressWhileLoadingAndHandOtherLinksToOtherApps() {
		Website188451 activity = Robolectric.buildActivity(Website188451.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Calling the client's callbacks directly stands in for a real page load: both flags are
		// set on start and cleared on finish.
		client.onPageStarted(webView, "file:///android_asset/Website188451/more.html", null);
		assertTrue(activity.progressVisible && activity.pageLoading);
		client.onPageFinished(webView, "file:///android_asset/Website188451/more.html");
		assertFalse(activity.progressVisible || activity.pageLoading);

		// A web URL stays in the WebView (false, nothing started); a mailto link is handed to
		// another app with the URI as data (true).
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.org"));
		assertEquals(Uri.parse("mailto:info@example.org"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void navigationPageExtraLoadsAPageFromTheSameFolder() {
		// The extra is appended to the screen's asset folder, so it begins with a slash:
		// ".../Website188447" + "/more.html".
		Intent intent = new Intent().putExtra("com.mivorio.dev128364.app319852.NAVIGATION_PAGE", "/more.html");
		Website188447 activity = Robolectric.buildActivity(Website188447.class, intent).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/Website188447/more.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void choosingASectionOpensIt() {
		ActivityController<Website188444> controller = Robolectric.buildActivity(Website188444.class).setup();
		// Index 5 maps to Website188449; the intent it starts is then used to build that activity,
		// which shows index 5 as selected.
		controller.get().getSupportActionBar().setSelectedNavigationItem(5);
		Intent started = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(new ComponentName(controller.get(), Website188449.class), started.getComponent());
		Website188449 opened = Robolectric.buildActivity(Website188449.class, started).setup().get();
		assertEquals(5, opened.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void afterAStoreLinkTheListShowsTheCurrentScreenAgain() {
		Website188447 activity = Robolectric.buildActivity(Website188447.class).setup().get();
		ActionBar actionBar = activity.getSupportActionBar();
		// Index 7 is a store entry and starts an ACTION_VIEW intent rather than a section.
		actionBar.setSelectedNavigationItem(7);
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		// Once the main looper runs, the selection is back on this screen's entry, which is
		// "Events" in R.array.list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Events", activity.getResources().getStringArray(R.array.list)[actionBar.getSelectedNavigationIndex()]);
	}

	@Test
	public void storeLinkOpensTheMarketUri() {
		Application context = RuntimeEnvironment.getApplication();
		new Market20291().runIntent(context);
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("market://" + context.getString(R.string.Market20291_sublink)), started.getData());
	}

	@Test
	public void storeLinkFallsBackToTheWebPageWhenNoStoreAppIsThere() {
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).checkActivities(true);
		String webUrl = "http://play.google.com/store/" + context.getString(R.string.Market20292_sublink);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), browser);
		new Market20292().runIntent(context);
		assertEquals(Uri.parse(webUrl), shadowOf(context).getNextStartedActivity().getData());
	}
}
