package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by every screen: the list navigation between the app's sections, the
 * title and home icon, and the home item.
 */
final class ActionBarStyler {

	private ActionBarStyler() {
	}

	static int getNavigationMode(Context context) {
		return ActionBar.NAVIGATION_MODE_LIST;
	}

	/**
	 * Shows the sections as the action bar's list, with the current screen selected; picking
	 * another one opens it.
	 */
	static void setupActionBar(final ActionBar actionBar, boolean homeAsUp,
			final ArrayAdapter<CharSequence> navigationList) {
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(navigationList, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				Context context = navigationList.getContext();
				if (position != NavigationHelper.indexOf(context, "list")
						&& !NavigationHelper.open(context, "list", position)) {
					// A section that is no activity (a store link) leaves this screen on show: its
					// entry is selected again.
					restoreNavigationMode(actionBar, ActionBar.NAVIGATION_MODE_LIST);
				}
				return true;
			}
		});
		restoreNavigationMode(actionBar, ActionBar.NAVIGATION_MODE_LIST);
	}

	static void setNavigationMode(ActionBar actionBar, int mode) {
		if (actionBar != null && mode >= 0) {
			actionBar.setNavigationMode(mode);
		}
	}

	/** Sets the mode again and, in list mode, selects the current screen. */
	static void restoreNavigationMode(ActionBar actionBar, int mode) {
		setNavigationMode(actionBar, mode);
		if (actionBar != null && mode == ActionBar.NAVIGATION_MODE_LIST) {
			Context context = actionBar.getThemedContext();
			while (!(context instanceof Activity) && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			int index = NavigationHelper.indexOf(context, "list");
			if (index >= 0 && index < actionBar.getNavigationItemCount()) {
				actionBar.setSelectedNavigationItem(index);
			}
		}
	}

	/** The index of the named screen among the sections, which getAppTitle reads; -1 if none. */
	static int findAppTitleId(Context context, String className) {
		return NavigationHelper.indexOf(context, "list", className);
	}

	static String getAppTitle(Context context, int appTitleId) {
		String[] titles = context.getResources().getStringArray(R.array.list);
		return appTitleId >= 0 && appTitleId < titles.length ? titles[appTitleId] : context.getString(R.string.app_name);
	}

	/** The title shows where the screen has no section list in its place. */
	static void setTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setTitle(title);
	}

	static void setHomeIcon(ActionBar actionBar, boolean homeAsUp, Drawable icon) {
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
		if (icon != null) {
			actionBar.setIcon(icon);
		}
	}

	static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/** The menu part every screen shares: the screens' own menus hold all their items. */
	static void addMenuItems(MenuInflater inflater, Menu menu, boolean homeScreen) {
	}

	/** Home (or up) goes back to the first section, closing the screens above it. */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, activity.getResources().getStringArray(R.array.list_classes)[0]);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		return true;
	}
}
