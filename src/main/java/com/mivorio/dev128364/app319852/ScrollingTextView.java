/*
 * A TextView that always reports itself as focused and passes only focus gains to TextView, never
 * losses. This keeps focus-dependent behavior such as marquee scrolling running when another view
 * has focus.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView(Context context)
	{
		super(context);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
   	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Don't let the focus change.
   	     if(focused)
   	     {
   	          super.onFocusChanged(focused, direction, previouslyFocusedRect);
   	     }
    }

	@Override
   	public void onWindowFocusChanged(boolean focused)
	{
		// Don't let the focus change.
   	     if(focused)
   	     {
   	          super.onWindowFocusChanged(focused);
   	     }
    }

	@Override
   	public boolean isFocused() 
   	{
   		// Returns true even when the view lacks real focus.
   		return true;
   	}
}
