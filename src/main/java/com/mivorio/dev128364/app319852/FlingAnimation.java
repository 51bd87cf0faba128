package com.mivorio.dev128364.app319852;

/**
 * Pans the view after a fling. The velocity (pixels per second) falls evenly to zero over
 * DURATION_MS; each step scrolls by the distance covered since the previous step, so scrollBy
 * stops the bitmap at the view's edges.
 */
final class FlingAnimation implements Runnable
{
  static final float DURATION_MS = 400.0F;
  private final ImageViewTouchBase view;
  private final long startTime;
  private final float velocityX;
  private final float velocityY;
  private float movedX;
  private float movedY;

  FlingAnimation(ImageViewTouchBase view, long startTime, float velocityX, float velocityY)
  {
    this.view = view;
    this.startTime = startTime;
    this.velocityX = velocityX;
    this.velocityY = velocityY;
  }

  @Override
  public final void run()
  {
    float elapsed = Math.min(DURATION_MS, System.currentTimeMillis() - this.startTime);
    // Distance so far as seconds at the starting velocity: t - t² / 2T. At the end this is T / 2,
    // so 1000 px/s moves 200 px in all.
    float travelled = (elapsed - elapsed * elapsed / (2.0F * DURATION_MS)) / 1000.0F;
    float x = this.velocityX * travelled;
    float y = this.velocityY * travelled;
    this.view.scrollBy(x - this.movedX, y - this.movedY);
    this.movedX = x;
    this.movedY = y;
    if (elapsed < DURATION_MS)
      this.view.handler.postDelayed(this, ZoomAnimation.FRAME_MS);
  }
}
