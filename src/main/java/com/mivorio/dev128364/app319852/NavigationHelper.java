package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ArrayAdapter;

/**
 * The app's sections under a key ("list"): their titles are the string array of that name, their
 * classes the array key + "_classes". A section is an activity, or a class whose runIntent(Context)
 * opens something else.
 */
final class NavigationHelper {

	ArrayAdapter<CharSequence> getNavigationList(Context context, String key) {
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(context, R.layout.sherlock_spinner_item,
				context.getResources().getTextArray(arrayId(context, key)));
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		return list;
	}

	Drawable loadIcon(Context context, String key) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	/** Whether the screen is one of the key's sections. */
	boolean isAllowed(Context context, String key) {
		return indexOf(context, key) >= 0;
	}

	static int indexOf(Context context, String key) {
		return context == null ? -1 : indexOf(context, key, context.getClass().getName());
	}

	static int indexOf(Context context, String key, String className) {
		String[] classes = context.getResources().getStringArray(arrayId(context, key + "_classes"));
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].equals(className)) {
				return i;
			}
		}
		return -1;
	}

	/** @return whether the section is an activity, which was started */
	static boolean open(Context context, String key, int position) {
		String className = context.getResources().getStringArray(arrayId(context, key + "_classes"))[position];
		try {
			Class<?> section = Class.forName(className);
			if (Activity.class.isAssignableFrom(section)) {
				context.startActivity(new Intent(context, section));
				return true;
			} else {
				section.getMethod("runIntent", Context.class).invoke(section.newInstance(), context);
			}
		} catch (Exception e) {
			// A section that is not part of this build opens nothing.
		}
		return false;
	}

	private static int arrayId(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
