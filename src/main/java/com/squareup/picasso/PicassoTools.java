package com.squareup.picasso;

/** The app's helper in Picasso's package, where Picasso's memory cache can be reached. */
public final class PicassoTools
{
	private PicassoTools()
	{
	}

	/** Empties Picasso's memory cache of bitmaps. */
	public static void clearCache(Picasso picasso)
	{
		picasso.cache.clear();
	}
}
