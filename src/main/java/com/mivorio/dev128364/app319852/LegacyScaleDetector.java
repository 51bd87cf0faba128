/*
 * Starts tracking the distance between the first two pointers when another finger goes down. On
 * each move it reports to the listener the ratio of the new distance to the previous one, using
 * the pointers' midpoint as the focus. Any pointer lifting, or the gesture ending or being
 * cancelled, stops tracking until a further pointer goes down.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The pinch detector below API level 8, which has no ScaleGestureDetector: follows the distance
 * between the first two pointers and reports its change about their midpoint.
 */
final class LegacyScaleDetector extends ScaleDetector
{
  private boolean inProgress;
  private float previousSpan;

  LegacyScaleDetector(Context context)
  {
  }

  @Override
  final boolean isInProgress()
  {
    return this.inProgress;
  }

  @Override
  final boolean onTouchEvent(MotionEvent event)
  {
    switch (MotionEvent.ACTION_MASK & event.getAction())
    {
    case MotionEvent.ACTION_POINTER_DOWN:
      this.previousSpan = span(event);
      // A zero span, from fewer than two pointers or both on one spot, leaves inProgress false, so
      // a move never divides by zero.
      this.inProgress = this.previousSpan > 0.0F;
      break;
    case MotionEvent.ACTION_MOVE:
      if (this.inProgress && (event.getPointerCount() > 1))
      {
        float span = span(event);
        if (span > 0.0F)
        {
          // For example, a span growing from 100 to 120 px reports 1.2. Storing the new span makes
          // the next factor relative to it.
          this.listener.onScale(span / this.previousSpan, (event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
          this.previousSpan = span;
        }
      }
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    case MotionEvent.ACTION_POINTER_UP:
      this.inProgress = false;
      break;
    default:
      break;
    }
    return true;
  }

  private static float span(MotionEvent event)
  {
    if (event.getPointerCount() < 2)
      return 0.0F;
    float dx = event.getX(1) - event.getX(0);
    float dy = event.getY(1) - event.getY(0);
    return (float)Math.sqrt(dx * dx + dy * dy);
  }
}
