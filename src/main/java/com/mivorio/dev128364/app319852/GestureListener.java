package com.mivorio.dev128364.app319852;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap, scroll and fling on an ImageViewTouch.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
  static final float DOUBLE_TAP_ZOOM_MS = 200.0F;
  private final ImageViewTouch view;

  GestureListener(ImageViewTouch view)
  {
    this.view = view;
  }

  // Steps the zoom about the tap: two steps from 1.0 reach maxZoom, the next tap goes back to 1.0
  @Override
  public final boolean onDoubleTap(MotionEvent e)
  {
    this.view.zoomStep = (this.view.getMaxZoom() - 1.0F) / 2.0F;
    float target = this.view.nextZoomScale(this.view.getScale(), this.view.getMaxZoom());
    this.view.animateZoom(target, e.getX(), e.getY(), DOUBLE_TAP_ZOOM_MS);
    this.view.invalidate();
    return true;
  }

  // The distances are the finger's previous position minus its new one, so the bitmap moves by
  // their negatives to follow the finger.
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    this.view.scrollBy(-distanceX, -distanceY);
    this.view.invalidate();
    return true;
  }

  @Override
  public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    this.view.fling(velocityX, velocityY);
    return true;
  }
}
