/*
 * Builds the launch intent, creates each service the package declares and registers binders for
 * the ones that return one, then sets the activity up and repeatedly hands queued startService
 * intents to the matching created service while the main looper runs. The services map is shared
 * by the binding step and the start loop, keyed by class name, so a bound instance and a started
 * instance are the same object. Once the screen has settled it reads the title, navigation and
 * menu, walks the view tree through print, and draws the decor view into a fixed 480 by 800 PNG.
 */
package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of ./start: runs one activity of the app under Robolectric (the launcher, or the
 * class named by -Dstart.activity) with the app's services at hand, prints its action bar title, navigation entries, menu items and
 * visible text, and writes a picture of the screen to target/screens/. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

	@Test
	public void start() throws Exception {
		// An empty value, the default, keeps the package's launch intent; a non-empty one is a
		// simple class name inside this class's package, so "Podcast7303_Episode" becomes the
		// package name, a dot, then that name.
		String name = System.getProperty("start.activity", "");
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		if (name.length() > 0) {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), getClass().getPackage().getName() + "." + name);
		}
		Application app = RuntimeEnvironment.getApplication();
		// As the system does: the app's services are there to bind, and started ones are run.
		Map<String, Service> services = new HashMap<>();
		// Each declared service is created once here and kept, so later start commands reach the
		// same instance that answers binds.
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).create().get();
			services.put(info.name, service);
			IBinder binder = service.onBind(new Intent());
			// Only a service whose onBind gives a binder is registered for binding; the rest are
			// still kept for start commands.
			if (binder != null) {
				// Each bind gets the binder of the service it names (Robolectric's default binder
				// would answer every bind with the last service's), for the actions the app binds with.
				for (String action : new String[] {"AudioCache.action.START", "audio.action.START", "audio.action.PLAY"}) {
					// Matching is on action plus component, so each action suffix is registered
					// once per service under that service's own class name.
					Intent bind = new Intent(app.getPackageName() + "." + action).setClassName(app, info.name);
					Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, info.name), binder);
				}
			}
		}
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// 40 rounds of 250 ms looper time and 100 ms real sleep come to about 10 s of posted work
		// and 4 s of wall time; startId keeps counting across rounds so every start gets a new id
		// from 1 up.
		for (int i = 0, startId = 1; i < 40; i++) {
			for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
				services.get(started.getComponent().getClassName()).onStartCommand(started, 0, startId++);
			}
			ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
		System.out.println("== " + activityClass.getSimpleName());
		// Only the two Sherlock activity types have getSupportActionBar, so any other activity
		// prints its window title instead.
		if (activity instanceof com.actionbarsherlock.app.SherlockActivity || activity instanceof com.actionbarsherlock.app.SherlockListActivity) {
			ActionBar actionBar = activity instanceof com.actionbarsherlock.app.SherlockActivity
					? ((com.actionbarsherlock.app.SherlockActivity) activity).getSupportActionBar()
					: ((com.actionbarsherlock.app.SherlockListActivity) activity).getSupportActionBar();
			System.out.println("Title: " + actionBar.getTitle());
			String[] sections = activity.getResources().getStringArray(R.array.list);
			for (int i = 0; i < sections.length; i++) {
				// The mark is added only when the bar is in list navigation mode and the index is
				// the selected one.
				System.out.println("Navigation: " + sections[i] + (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
						&& i == actionBar.getSelectedNavigationIndex() ? "  (selected)" : ""));
			}
		} else {
			System.out.println("Title: " + activity.getTitle());
		}
		// The menu is built here rather than taken from the window, so it lists what
		// onCreatePanelMenu added once onPreparePanel has run on it.
		Menu menu = new com.android.internal.view.menu.MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		// The size is fixed to match the bitmap so the picture covers the whole decor view.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The name comes from the activity's simple name, so each activity overwrites its own
		// picture on the next run.
		File file = new File("target/screens/" + activityClass.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + file);
	}

	/**
	 * Depth-first walk; an invisible view is skipped with its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A WebView is also a ViewGroup, so its URL is printed and its children are still walked
		// below.
		if (view instanceof WebView) {
			System.out.println("Web page: " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("Text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
