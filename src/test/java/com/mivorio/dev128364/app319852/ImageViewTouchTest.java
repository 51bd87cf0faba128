/*
 * Exercises the zoomable pager image view by feeding it synthetic touch events and running its
 * animations on Robolectric's clock. A 400x400 bitmap is shown in a 200x200 view, so the fitted
 * scale of 1 draws it at 200 px with its left edge at 0. At scale s the bitmap is 200·s px wide;
 * when it is centred on the view, the left edge is at 100 − 100·s. For example, scale 1.5 gives
 * −50 and scale 2 gives −100. The touch helper advances one shared clock by 50 ms per event, and
 * settle lets the zoom and fling animations finish before the test reads the bitmap rect.
 */
package com.mivorio.dev128364.app319852;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Zoom, pan and paging of the zoomable image view: a 400x400 bitmap in a 200x200 view. */
@RunWith(RobolectricTestRunner.class)
// The zoom and fling animations time themselves by System.currentTimeMillis, which follows
// Robolectric's clock only in instrumented classes.
@Config(instrumentedPackages = "com.mivorio.dev128364.app319852")
public class ImageViewTouchTest {

	/**
	 * A fresh view is built and laid out before each test, so every test starts at the fitted
	 * scale.
	 */
	private ImageViewTouchViewPager view;
	private long downTime;
	/**
	 * The event clock starts at the current uptime and only ever moves forward.
	 */
	private long time = SystemClock.uptimeMillis();

	@Before
	public void layOut() {
		view = new ImageViewTouchViewPager(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		// Laying the view out at 200x200 gives it the size it fits the bitmap into.
		view.layout(0, 0, 200, 200);
	}

	/** Sends one touch event; xy holds x and y of each pointer. */
	private void touch(int action, float... xy) {
		// Each pointer takes two values, so four values describe two fingers. Pointer ids equal
		// their index, which keeps ids stable across the down, move and up events of a gesture.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		time += 50;
		// Only ACTION_DOWN resets the down time, so every later event of the gesture reports the
		// same gesture start.
		if (action == MotionEvent.ACTION_DOWN)
			downTime = time;
		view.onTouchEvent(MotionEvent.obtain(downTime, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void doubleTap(float x, float y) {
		// The two down-up pairs land 50 ms apart on the shared clock, close enough together to
		// count as a double tap.
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
		}
		settle();
	}

	private void settle() {
		// One second of main-looper time is enough for every zoom and fling animation in these
		// tests to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void doubleTapAndPinchZoomAndThePanStopsAtTheEdge() {
		assertEquals(0F, view.getBitmapRect().left, 0.01F);
		assertFalse(view.canScrollHorizontally(1));

		// A double tap from the fitted scale steps to 1.5, which puts the left edge at −50.
		doubleTap(100, 100);
		assertEquals(1.5F, view.getScale(), 0.01F);
		assertEquals(-50F, view.getBitmapRect().left, 0.5F);

		touch(MotionEvent.ACTION_DOWN, -100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 100, 300, 100);
		// The 1.8 asserted below is 1.5 × 528/440, the finger spans at this move and the next. The
		// following span of 660 would give 2.25, but the scale stops at 2.
		touch(MotionEvent.ACTION_MOVE, -120, 100, 320, 100);
		touch(MotionEvent.ACTION_MOVE, -164, 100, 364, 100);
		assertEquals(1.8F, view.getScale(), 0.01F);
		touch(MotionEvent.ACTION_MOVE, -230, 100, 430, 100);
		assertEquals(2F, view.getScale(), 0.001F);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -230, 100, 430, 100);
		touch(MotionEvent.ACTION_UP, -230, 100);
		settle();
		assertEquals(2F, view.getScale(), 0.001F);
		// At scale 2 the bitmap is 400 px wide, and centred that gives a left edge of −100.
		assertEquals(-100F, view.getBitmapRect().left, 0.5F);
		assertTrue(view.canScrollHorizontally(1));
		assertTrue(view.canScrollHorizontally(-1));

		touch(MotionEvent.ACTION_DOWN, 50, 100);
		// A 40 px drag to the right moves the edge from −100 to −60.
		touch(MotionEvent.ACTION_MOVE, 90, 100);
		assertEquals(-60F, view.getBitmapRect().left, 1F);
		// This further drag would carry the edge past 0, but once the gesture settles the edge
		// rests at 0. The vertical position stays at −100.
		touch(MotionEvent.ACTION_MOVE, 190, 100);
		touch(MotionEvent.ACTION_UP, 190, 100);
		settle();
		assertEquals(0F, view.getBitmapRect().left, 0.01F);
		assertEquals(-100F, view.getBitmapRect().top, 0.5F);
		assertFalse(view.canScrollHorizontally(1));
		assertTrue(view.canScrollHorizontally(-1));
	}

	@Test
	public void doubleTapsStepToTheCeilingAndBackAndAPinchBelowTheFittedSizeSnapsBack() {
		doubleTap(100, 100);
		doubleTap(100, 100);
		assertEquals(2F, view.getScale(), 0.01F);
		// A third double tap at the ceiling of 2 steps back to the fitted scale.
		doubleTap(100, 100);
		assertEquals(1F, view.getScale(), 0.01F);

		// The detector the view picks below API level 8
		LegacyScaleDetector legacy = new LegacyScaleDetector(view.getContext());
		// Giving the legacy detector the view's own listener and installing it makes the pinch
		// below go through that detector.
		legacy.listener = view.scaleListener;
		view.scaleDetector = legacy;
		touch(MotionEvent.ACTION_DOWN, 0, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 200, 100);
		// The span drops from 200 at pointer down to 100, so this detector gives 0.5. The 100 px
		// bitmap, centred in the 200 px view, has its left edge at 50.
		touch(MotionEvent.ACTION_MOVE, 50, 100, 150, 100);
		assertEquals(0.5F, view.getScale(), 0.01F);
		assertEquals(50F, view.getBitmapRect().left, 0.5F);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 150, 100);
		touch(MotionEvent.ACTION_UP, 50, 100);
		settle();
		// After the pinch below the fitted size ends, the scale animates back to 1 with the edge
		// at 0.
		assertEquals(1F, view.getScale(), 0.01F);
		assertEquals(0F, view.getBitmapRect().left, 0.5F);
	}

	@Test
	public void aFlingSlowsDownAndStopsAtTheEdge() {
		doubleTap(100, 100);
		doubleTap(100, 100);
		// At scale 2 the edge starts at −100. Two 20 px moves to the left take it to −140 before
		// the fling.
		touch(MotionEvent.ACTION_DOWN, 150, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 100);
		touch(MotionEvent.ACTION_UP, 110, 100);
		assertEquals(-140F, view.getBitmapRect().left, 1F);
		settle();
		// −200 is the furthest left the edge can go, where the 400 px bitmap's right side meets
		// the view's 200 px width.
		assertEquals(-200F, view.getBitmapRect().left, 1F);

		// 250 px/s falling to zero over 400 ms covers 50 px, three quarters of it in the first half
		view.fling(250, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Three quarters of the 50 px is 37.5 px, so the edge is at −200 + 37.5 = −162.5 after 200
		// ms.
		assertEquals(-163F, view.getBitmapRect().left, 1.5F);
		settle();
		assertEquals(-150F, view.getBitmapRect().left, 1F);
	}
}
