package com.mivorio.dev128364.app319852;

/**
 * Set on an ImageViewTouchBase through setOnBitmapChangedListener.
 */
public interface OnBitmapChangedListener
{
}
