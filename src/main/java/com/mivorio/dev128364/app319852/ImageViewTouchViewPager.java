/*
 * Lets a zoomed image scroll horizontally until it reaches an edge. At that point it reports that
 * it cannot scroll, so a containing pager can take over the swipe.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ImageViewTouchViewPager extends ImageViewTouch
{
  public ImageViewTouchViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean canScrollHorizontally(int dx)
  {
    boolean canScroll;
    // At or below the fitted size, every horizontal swipe is left to the pager.
    if (this.scale <= 1.0)
    {
      canScroll = false;
    }
    else
    {
      int viewWidth = getWidth();
      RectF bitmapRect = getBitmapRect();
      if (bitmapRect.width() < viewWidth)
      {
        canScroll = false;
      }
      else
      {
        // Tests the requested move with clampToEdges. If the clamped move is zero for a nonzero
        // dx, the bitmap is already against that edge.
        RectF translation = new RectF(dx, 0.0F, 0.0F, 0.0F);
        ScrollDirection edge = ScrollDirection.NONE;
        if (dx < 0)
          edge = ScrollDirection.RIGHT;
        else if (dx > 0)
          edge = ScrollDirection.LEFT;
        clampToEdges(bitmapRect, translation);
        // At the edge the pager takes over the horizontal scroll
        if ((translation.left == 0.0F) && (edge != ScrollDirection.NONE))
          canScroll = false;
        else
          canScroll = true;
      }
    }
    return canScroll;
  }
}
