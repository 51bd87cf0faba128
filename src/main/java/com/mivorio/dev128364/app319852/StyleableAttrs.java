package com.mivorio.dev128364.app319852;

/**
 * Styleable attribute arrays of the app's own views, as aapt makes them from res/values/attrs.xml.
 */
final class StyleableAttrs
{
	// Index 0 is animationDuration
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
