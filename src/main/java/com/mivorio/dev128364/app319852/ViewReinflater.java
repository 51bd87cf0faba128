/*
 * Swaps a view in its parent for a freshly inflated layout at the same child position and returns
 * the new view, or returns null when there is no view or no inflater.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReinflater 
{
   public static View reinflateView(View view, int layoutId)
   {
       if(view == null)
       {
           return null;
       }

       LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
       if(inflater == null)
       {
           return null;
       }

       // The view must be attached to a ViewGroup parent for this lookup to work.
       ViewGroup parent = (ViewGroup)view.getParent();
       int index = parent.indexOfChild(view);
           
       parent.removeView(view);
       
       // Inflating with attachToRoot false gives the new view the parent's layout params, while
       // addView places it at the old index.
       View newView = inflater.inflate(layoutId, parent, false);            
       parent.addView(newView, index);
           
       return newView;
   }
}
