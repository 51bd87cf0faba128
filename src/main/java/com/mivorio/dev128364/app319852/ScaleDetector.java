package com.mivorio.dev128364.app319852;

import android.view.MotionEvent;

/**
 * Reads pinches from the touch events and passes each change of scale to listener.
 */
abstract class ScaleDetector
{
  ScaleListener listener;

  abstract boolean isInProgress();

  abstract boolean onTouchEvent(MotionEvent event);
}
