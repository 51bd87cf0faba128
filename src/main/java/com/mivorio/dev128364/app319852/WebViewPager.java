/*
 * A ViewPager that lets an ExtendedWebView child take horizontal drags. While the web view can
 * still scroll in the drag direction, the pager does not change pages.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager 
{
    public WebViewPager(Context context, AttributeSet attributes) 
    {
         super(context, attributes);
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
    {
         if(v instanceof ExtendedWebView) 
         {
              // dx is negated to turn finger movement into content scroll direction, the same way
              // ViewPager passes -dx to canScrollHorizontally.
              return ((ExtendedWebView)v).canScrollHorizontal(-dx);
         } 
         else 
         {
              return super.canScroll(v, checkV, dx, x, y);
         }
    }
}
