package com.mivorio.dev128364.app319852;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReinflater 
{
   public static View reinflateView(View view, int i)
   {
       // Returns null when there is no view or no inflater. Otherwise the parent must be a
       // ViewGroup.
       if(view == null)
       {
           return null;
       }

       LayoutInflater layoutinflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater");
       
       if(layoutinflater == null)
       {
           return null;
       }

       ViewGroup viewgroup = (ViewGroup)view.getParent();
       int j = viewgroup.indexOfChild(view);
           
       viewgroup.removeView(view);
       
       // The layout is inflated unattached and then inserted at the old view's index, so the
       // sibling order is unchanged.
       View view1 = layoutinflater.inflate(i, viewgroup, false);            
       viewgroup.addView(view1, j);
           
       return view1;
   }
}
