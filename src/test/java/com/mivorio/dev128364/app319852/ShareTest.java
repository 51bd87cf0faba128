/*
 * Drives ShareActionProvider and its ActivityChooserView inside a plain Activity. registerSharers
 * adds fake text/plain share targets to the shadow package manager. shareView builds a provider
 * with a fixed history file and share intent, shows its view and waits until the history is loaded
 * and ranked. componentOf turns list items into ComponentNames for comparison. Each test registers
 * its targets before building a view, and the history file persists within a test, so a later
 * provider sees the earlier picks.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The share action provider: its chooser view, popup list and share history. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void pickedAppGetsTheShareAndIsRankedFirstNextTime() throws Exception {
		registerSharers(2);
		ActivityChooserView view = shareView();
		// With no history yet, the default button is hidden and the expand button lists both
		// targets.
		assertEquals(View.GONE, view.defaultActivityButton.getVisibility());
		view.expandButton.performClick();
		ListView list = view.getListPopupWindow().getListView();
		assertEquals(2, list.getAdapter().getCount());
		ComponentName second = componentOf(list.getAdapter().getItem(1));
		// Picking row 1 starts that target with the share text and closes the popup.
		list.performItemClick(null, 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(second, started.getComponent());
		assertEquals("Episode 1", started.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(view.isShowingPopup());

		// A new provider reads the history file: the picked app is now the default.
		ActivityChooserView next = shareView();
		// The history now ranks the picked app first, so it gets the visible default button, and a
		// click shares to it directly.
		assertEquals(View.VISIBLE, next.defaultActivityButton.getVisibility());
		next.defaultActivityButton.performClick();
		assertEquals(second, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void longListEndsInSeeAllAndLeavesOutTheDefaultButtonsApp() throws Exception {
		registerSharers(6);
		ActivityChooserView view = shareView();
		view.expandButton.performClick();
		ListView list = view.getListPopupWindow().getListView();
		ListAdapter rows = list.getAdapter();
		// Collapsed, six targets show as three rows plus a footer, whose view type is 1 and item
		// is null.
		assertEquals(4, rows.getCount());
		assertEquals(1, rows.getItemViewType(3));
		assertNull(rows.getItem(3));
		assertEquals("See all…", ((TextView) rows.getView(3, null, list).findViewById(R.id.abs__title)).getText().toString());
		ComponentName third = componentOf(rows.getItem(2));
		list.performItemClick(null, 2, 2);
		assertEquals(third, shadowOf(activity).getNextStartedActivity().getComponent());

		// The default button now stands for the picked app: the list shows the 5 others, 3 and the footer.
		view.expandButton.performClick();
		assertEquals(4, rows.getCount());
		// Clicking the footer expands the list in place. The popup stays open with five rows of
		// view type 0 and no footer; the default button's app is left out, so the top row differs
		// from it.
		list.performItemClick(null, 3, 3);
		assertTrue(view.isShowingPopup());
		assertEquals(5, rows.getCount());
		assertEquals(0, rows.getItemViewType(4));
		ComponentName top = componentOf(rows.getItem(0));
		assertNotEquals(third, top);
		list.performItemClick(null, 0, 0);
		assertEquals(top, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void longClickOnTheDefaultButtonPicksANewDefaultWithoutSharing() throws Exception {
		registerSharers(3);
		ActivityChooserView view = shareView();
		view.expandButton.performClick();
		// The first pick becomes the default. The next call takes its started intent off the
		// queue, so the later null check sees only new starts.
		view.getListPopupWindow().getListView().performItemClick(null, 0, 0);
		shadowOf(activity).getNextStartedActivity();

		// A long click lists all three targets, including the default, with the default's row 0
		// marked activated.
		view.defaultActivityButton.performLongClick();
		ListView list = view.getListPopupWindow().getListView();
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		assertTrue(rows.getView(0, null, list).isActivated());
		assertFalse(rows.getView(1, null, list).isActivated());
		ComponentName last = componentOf(rows.getItem(2));
		list.performItemClick(null, 2, 2);
		// Choosing from this list only changes the default: no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(last, componentOf(view.adapter.getDefaultActivity()));
	}

	/** Registers n activities that take a plain text share. */
	private void registerSharers(int n) throws Exception {
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (int i = 0; i < n; i++) {
			ComponentName name = new ComponentName("org.example.app" + i, "org.example.app" + i + ".Share");
			pm.addActivityIfNotPresent(name);
			pm.addIntentFilterForActivity(name, filter);
		}
	}

	/** The share action's view for an episode title, shown on the screen once the history is read. */
	private ActivityChooserView shareView() throws Exception {
		ShareActionProvider provider = new ShareActionProvider(activity);
		// The same file name for every provider lets a new provider read what an earlier one
		// wrote.
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Episode 1"));
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		activity.setContentView(view);
		// The history file is read and written on the serial executor, then ranked on the main thread.
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in order, so the latch opens only after the
		// history tasks queued earlier. The wait is capped at 5 s, and the idle then runs the
		// ranking posted to the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static ComponentName componentOf(Object info) {
		ResolveInfo resolveInfo = (ResolveInfo) info;
		return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
	}
}
