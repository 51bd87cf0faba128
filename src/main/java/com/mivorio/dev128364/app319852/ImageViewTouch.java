/*
 * Adds touch handling to the zoomable image view. Every event goes to the scale detector, and the
 * gesture detector gets it only while no pinch is in progress. When a finger lifts, the zoom snaps
 * back into the range from 1.0 to getMaxZoom. The field scale records the last zoom set outside a
 * pinch, and nextZoomScale uses direction to cycle through zoom steps.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase
{
  protected GestureDetector gestureDetector;
  protected GestureListener gestureListener;
  ScaleDetector scaleDetector;
  protected ScaleListener scaleListener;
  protected int touchSlop;
  protected float scale;
  protected int direction;
  protected float zoomStep;
  protected boolean pressed;

  public ImageViewTouch(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  // Steps the zoom up until the limit is reached, then goes back to 1.0
  protected final float nextZoomScale(float currentScale, float limit)
  {
    if (this.direction == 1)
    {
      if (currentScale + 2.0F * this.zoomStep <= limit)
        limit = currentScale + this.zoomStep;
      else
        this.direction = -1;
    }
    else
    {
      this.direction = 1;
      limit = 1.0F;
    }
    return limit;
  }

  @Override
  protected final void setup()
  {
    // Runs from the base constructor before this class's constructor body. These fields have no
    // initializers, so the values set here survive; adding initializers would overwrite them.
    super.setup();
    this.touchSlop = ViewConfiguration.getTouchSlop();
    this.gestureListener = new GestureListener(this);
    this.scaleListener = new ScaleListener(this);
    Context context = getContext();
    ScaleDetector detector;
    // The scale detector implementation depends on the API level
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
      detector = new LegacyScaleDetector(context);
    else
      detector = new FroyoScaleDetector(context);
    detector.listener = this.scaleListener;
    this.scaleDetector = detector;
    // From FROYO on, the four-argument GestureDetector constructor is used, with a null handler
    // and ignoreMultitouch set to true.
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO)
      this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
    else
      this.gestureDetector = new GestureDetector(getContext(), this.gestureListener, null, true);
    this.scale = 1.0F;
    this.direction = 1;
  }

  @Override
  protected final void onScaleChanged(float newScale)
  {
    super.onScaleChanged(newScale);
    // Scale changes during a pinch are not recorded, so scale keeps the value from before the
    // gesture.
    if (!this.scaleDetector.isInProgress())
      this.scale = newScale;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    this.scaleDetector.onTouchEvent(event);
    if (!this.scaleDetector.isInProgress())
      this.gestureDetector.onTouchEvent(event);
    switch (MotionEvent.ACTION_MASK & event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    case MotionEvent.ACTION_POINTER_DOWN:
      this.pressed = false;
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_POINTER_UP:
      // Snap back into the allowed zoom range when the gesture ends
      if (getScale() < 1.0F)
        zoomToCenter(1.0F, 50.0F);
      if (getScale() > getMaxZoom())
        zoomToCenter(getMaxZoom(), 500.0F);
      break;
    default:
      break;
    }
    // Every event is consumed, so nothing reaches the parent through this method.
    return true;
  }
}
