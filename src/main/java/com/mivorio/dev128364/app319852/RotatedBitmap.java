/*
 * Holds a bitmap with a rotation and the size of its rotated bounding box. A 100x50 bitmap rotated
 * 90 degrees gives 50x100. The box is recomputed only in setBitmap; a null bitmap leaves the sizes
 * unchanged.
 */
package com.mivorio.dev128364.app319852;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap
{
	Bitmap bitmap;
	int width, height, rotatedWidth, rotatedHeight, rotation;
	
	public RotatedBitmap()
	{
		rotation = 0;
		setBitmap(null);
	}
	
	final void updateRotatedSize()
	{
		Matrix matrix = new Matrix();
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postRotate(rotation);
		matrix.postTranslate(width / 2, width / 2);
		RectF rectf = new RectF(0.0F, 0.0F, width, height);
		matrix.mapRect(rectf);
		rotatedWidth = (int)rectf.width();
		rotatedHeight = (int)rectf.height();
	}

	public final void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		if (this.bitmap != null)
		{
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			updateRotatedSize();
		}
	}
}
