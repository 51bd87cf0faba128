package com.mivorio.dev128364.app319852;

/**
 * Zooms the view from startScale by scaleStep per millisecond about a fixed point, posting itself
 * again on the view's handler until durationMs have passed since startTime.
 */
final class ZoomAnimation implements Runnable
{
  // About one frame between steps
  static final long FRAME_MS = 16L;
  private final ImageViewTouchBase view;
  private final float durationMs;
  private final long startTime;
  private final float startScale;
  private final float scaleStep;
  private final float centerX;
  private final float centerY;

  ZoomAnimation(ImageViewTouchBase view, float durationMs, long startTime, float startScale, float scaleStep, float centerX, float centerY)
  {
    this.view = view;
    this.durationMs = durationMs;
    this.startTime = startTime;
    this.startScale = startScale;
    this.scaleStep = scaleStep;
    this.centerX = centerX;
    this.centerY = centerY;
  }

  @Override
  public final void run()
  {
    // The last step lands on the target scale: startScale + scaleStep * durationMs.
    float elapsed = Math.min(this.durationMs, System.currentTimeMillis() - this.startTime);
    this.view.zoomAt(this.startScale + this.scaleStep * elapsed, this.centerX, this.centerY);
    if (elapsed < this.durationMs)
      this.view.handler.postDelayed(this, FRAME_MS);
  }
}
