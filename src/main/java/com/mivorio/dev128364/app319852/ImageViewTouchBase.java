/*
 * An ImageView in MATRIX mode whose displayed transform is baseMatrix followed by suppMatrix.
 * baseMatrix fits and rotates the bitmap and is rebuilt in onLayout. suppMatrix holds the user's
 * zoom and pan, and getScale reads its x scale, so 1.0 means the fitted size. Zooming, scrolling
 * and flinging change suppMatrix and reapply the product. Animations are posted as runnables on
 * handler, and clampToEdges and getCenter keep the bitmap inside the view.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView
{
  private OnBitmapChangedListener bitmapChangedListener;
  protected Matrix baseMatrix = new Matrix();
  protected final RotatedBitmap bitmapHolder;
  protected final Matrix drawMatrix;
  protected Handler handler = new Handler();
  protected int layoutHeight = -1;
  protected int layoutWidth = -1;
  /**
   * Scratch array for Matrix.getValues, which writes nine entries; reused by getScale.
   */
  protected final float[] matrixValues;
  protected float maxZoom;
  /**
   * Runs once at the next onLayout and is cleared before it runs.
   */
  protected Runnable pendingRunnable = null;
  protected Matrix suppMatrix = new Matrix();

  public ImageViewTouchBase(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.drawMatrix = new Matrix();
    this.matrixValues = new float[9];
    this.bitmapHolder = new RotatedBitmap();
    this.maxZoom = 2.0F;
    // Called last, so a subclass override sees this class's fields already set.
    setup();
  }

  private void panBy(float dx, float dy)
  {
    // A post-translation moves the image in screen pixels whatever the current zoom.
    this.suppMatrix.postTranslate(dx, dy);
    setImageMatrix(getImageViewMatrix());
  }

  protected static void doNothing()
  {
  }

  private void centerImage()
  {
    if (this.bitmapHolder.bitmap != null)
    {
      RectF center = getCenter();
      if ((center.left != 0.0F) || (center.top != 0.0F))
        panBy(center.left, center.top);
    }
  }

  private void applyMatrix(Matrix matrix)
  {
    setImageMatrix(matrix);
  }

  protected void setup()
  {
    setScaleType(ImageView.ScaleType.MATRIX);
  }

  protected void onScaleChanged(float newScale)
  {
  }

  protected final void zoomAt(float scale, float centerX, float centerY)
  {
    if (scale > this.maxZoom)
      scale = this.maxZoom;
    // Only the upper bound is clamped. The factor is relative: from 1.5 to 2.0 it is about 1.333,
    // scaling suppMatrix about the given point.
    float delta = scale / getScale();
    this.suppMatrix.postScale(delta, delta, centerX, centerY);
    setImageMatrix(getImageViewMatrix());
    onScaleChanged(getScale());
    centerImage();
  }

  protected final void animateZoom(float targetScale, float centerX, float centerY, float durationMs)
  {
    long startTime = System.currentTimeMillis();
    // Scale change per millisecond: going from 1.0 to 2.0 over 500 ms gives 0.002.
    float scaleStep = (targetScale - getScale()) / durationMs;
    float startScale = getScale();
    this.handler.post(new ZoomAnimation(this, durationMs, startTime, startScale, scaleStep, centerX, centerY));
  }

  // Limits a translation so the bitmap does not leave the view
  protected final void clampToEdges(RectF bounds, RectF translation)
  {
    if ((bounds != null) && (translation != null))
    {
      float viewWidth = getWidth();
      float viewHeight = getHeight();
      // A side that already fits inside the view gets no movement. For example, with top -50,
      // bottom 900, view height 800 and dy +80, top + dy = 30 is at least 0, so dy becomes 50 and
      // the top edge stops at the view's top. The int casts truncate toward zero.
      if ((bounds.top >= 0.0F) && (bounds.bottom <= viewHeight))
        translation.top = 0.0F;
      if ((bounds.left >= 0.0F) && (bounds.right <= viewWidth))
        translation.left = 0.0F;
      if ((bounds.top + translation.top >= 0.0F) && (bounds.bottom > viewHeight))
        translation.top = ((int)(-bounds.top));
      if ((bounds.bottom + translation.top <= viewHeight) && (bounds.top < 0.0F))
        translation.top = ((int)(viewHeight - bounds.bottom));
      if (bounds.left + translation.left >= 0.0F)
        translation.left = ((int)(-bounds.left));
      if (bounds.right + translation.left <= viewWidth)
        translation.left = ((int)(viewWidth - bounds.right));
    }
  }

  public final void zoomToCenter(float scale, float durationMs)
  {
    animateZoom(scale, getWidth() / 2.0F, getHeight() / 2.0F, durationMs);
  }

  public final void scroll(float dx, float dy)
  {
    scrollBy(dx, dy);
  }

  protected final void scrollBy(float dx, float dy)
  {
    // Null when there is no bitmap; clampToEdges then leaves dx and dy unchanged.
    RectF bitmapRect = getBitmapRect();
    RectF translation = new RectF(dx, dy, 0.0F, 0.0F);
    clampToEdges(bitmapRect, translation);
    panBy(translation.left, translation.top);
    centerImage();
  }

  protected final void fling(float vx, float vy)
  {
    long startTime = System.currentTimeMillis();
    this.handler.post(new FlingAnimation(this, startTime, vx, vy));
  }

  protected RectF getBitmapRect()
  {
    RectF rect;
    if (this.bitmapHolder.bitmap == null)
    {
      rect = null;
    }
    else
    {
      Matrix matrix = getImageViewMatrix();
      rect = new RectF(0.0F, 0.0F, this.bitmapHolder.bitmap.getWidth(), this.bitmapHolder.bitmap.getHeight());
      matrix.mapRect(rect);
    }
    return rect;
  }

  // Returns the offset (left, top) that centers the bitmap in the view
  protected final RectF getCenter()
  {
    RectF center;
    if (this.bitmapHolder.bitmap == null)
    {
      center = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    }
    else
    {
      // A smaller bitmap is centered; a larger one is moved so it leaves no gap. For a
      // 400-pixel-high bitmap at top 100 in an 800-pixel view, dy = 400 / 2 - 100 = 100, which
      // puts its top at 200. The offsets are returned in left and top.
      RectF bitmapRect = getBitmapRect();
      float bitmapHeight = bitmapRect.height();
      float bitmapWidth = bitmapRect.width();
      int viewHeight = getHeight();
      float dy;
      if (bitmapHeight < viewHeight)
        dy = (viewHeight - bitmapHeight) / 2.0F - bitmapRect.top;
      else if (bitmapRect.top > 0.0F)
        dy = -bitmapRect.top;
      else if (bitmapRect.bottom < viewHeight)
        dy = getHeight() - bitmapRect.bottom;
      else
        dy = 0.0F;
      int viewWidth = getWidth();
      float dx;
      if (bitmapWidth < viewWidth)
        dx = (viewWidth - bitmapWidth) / 2.0F - bitmapRect.left;
      else if (bitmapRect.left > 0.0F)
        dx = -bitmapRect.left;
      else if (bitmapRect.right < viewWidth)
        dx = viewWidth - bitmapRect.right;
      else
        dx = 0.0F;
      center = new RectF(dx, dy, 0.0F, 0.0F);
    }
    return center;
  }

  public RotatedBitmap getDisplayBitmap()
  {
    return this.bitmapHolder;
  }

  protected Matrix getImageViewMatrix()
  {
    // Returns the shared drawMatrix, so the next call overwrites it; callers must not keep the
    // reference.
    this.drawMatrix.set(this.baseMatrix);
    this.drawMatrix.postConcat(this.suppMatrix);
    return this.drawMatrix;
  }

  public float getMaxZoom()
  {
    return this.maxZoom;
  }

  public float getScale()
  {
    // Index 0 is the x scale. suppMatrix only receives scales and translations here, so this is
    // the zoom factor.
    this.suppMatrix.getValues(this.matrixValues);
    return this.matrixValues[0];
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    this.layoutWidth = (right - left);
    this.layoutHeight = (bottom - top);
    Runnable pending = this.pendingRunnable;
    if (pending != null)
    {
      this.pendingRunnable = null;
      pending.run();
    }
    // Only baseMatrix is reset, so the user's zoom and pan in suppMatrix carry over across
    // layouts.
    if (this.bitmapHolder.bitmap != null)
    {
      RotatedBitmap rotatedBitmap = this.bitmapHolder;
      Matrix matrix = this.baseMatrix;
      float viewWidth = getWidth();
      float viewHeight = getHeight();
      float bitmapWidth = rotatedBitmap.rotatedWidth;
      float bitmapHeight = rotatedBitmap.rotatedHeight;
      matrix.reset();
      // Fit the bitmap into the view, enlarging it at most twofold
      float fitScale = Math.min(Math.min(viewWidth / bitmapWidth, 2.0F), Math.min(viewHeight / bitmapHeight, 2.0F));
      Matrix rotationMatrix = new Matrix();
      if (rotatedBitmap.rotation != 0)
      {
        // Moves the bitmap's center to the origin, rotates it, then shifts it so the rotated image
        // starts at 0,0.
        rotationMatrix.preTranslate(-(rotatedBitmap.width / 2), -(rotatedBitmap.height / 2));
        rotationMatrix.postRotate(rotatedBitmap.rotation);
        rotationMatrix.postTranslate(rotatedBitmap.rotatedWidth / 2, rotatedBitmap.rotatedHeight / 2);
      }
      matrix.postConcat(rotationMatrix);
      matrix.postScale(fitScale, fitScale);
      matrix.postTranslate((viewWidth - bitmapWidth * fitScale) / 2.0F, (viewHeight - bitmapHeight * fitScale) / 2.0F);
      setImageMatrix(getImageViewMatrix());
    }
  }

  @Override
  public void setImageBitmap(Bitmap bitmap)
  {
    super.setImageBitmap(bitmap);
    Drawable drawable = getDrawable();
    if (drawable != null)
      drawable.setDither(true);
    // Resets the rotation and refreshes the rotated size. baseMatrix is recomputed only at the
    // next onLayout.
    this.bitmapHolder.setBitmap(bitmap);
    this.bitmapHolder.rotation = 0;
    this.bitmapHolder.updateRotatedSize();
  }

  public void setOnBitmapChangedListener(OnBitmapChangedListener listener)
  {
    this.bitmapChangedListener = listener;
  }
}
