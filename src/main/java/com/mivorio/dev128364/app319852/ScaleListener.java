package com.mivorio.dev128364.app319852;

/**
 * Applies a pinch to an ImageViewTouch. The detectors report each change of the pinch as a factor
 * on the previous span; the view's scale field holds the scale reached so far.
 */
final class ScaleListener
{
  private final ImageViewTouch view;

  ScaleListener(ImageViewTouch view)
  {
    this.view = view;
  }

  // Scales about the pinch's focus, at most to maxZoom; below 1.0 the view snaps back on release
  final void onScale(float factor, float focusX, float focusY)
  {
    float target = Math.min(this.view.getMaxZoom(), this.view.scale * factor);
    this.view.zoomAt(target, focusX, focusY);
    this.view.scale = target;
    // The next double tap steps up again
    this.view.direction = 1;
    this.view.invalidate();
  }
}
