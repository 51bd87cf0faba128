/*
 * Passes touch events to the platform's ScaleGestureDetector and forwards each scale step to the
 * inherited listener as a factor plus a focus point.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The pinch detector from API level 8, on the platform's ScaleGestureDetector.
 */
final class FroyoScaleDetector extends ScaleDetector
{
  private final ScaleGestureDetector detector;

  FroyoScaleDetector(Context context)
  {
    this.detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
    {
      @Override
      public boolean onScale(ScaleGestureDetector detector)
      {
        // Returning true makes the detector measure the next factor from this event's span, so
        // each factor is the change since the previous call.
        FroyoScaleDetector.this.listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
      }
    });
  }

  @Override
  final boolean isInProgress()
  {
    return this.detector.isInProgress();
  }

  @Override
  final boolean onTouchEvent(MotionEvent event)
  {
    return this.detector.onTouchEvent(event);
  }
}
