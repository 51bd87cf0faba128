/*
 * A LinearLayout whose constructor reads an animation duration from the SlidingPanel styled
 * attributes and loads the fade animation. Open state, an animation listener with empty callbacks,
 * and a parcelable SavedState that carries one int are declared here.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	
	private boolean isOpen = false;
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		
		// Read the animation duration from the styled attributes
		animationDuration = typedArray.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		// The TypedArray goes back to the shared pool once the duration is read, and must not be
		// used after this call.
		typedArray.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	/**
	 * Field initializers run before the constructor body, so this null is assigned first and the
	 * animation loaded in the constructor replaces it.
	 */
	private Animation fadeAnimation = null;
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		public void onAnimationEnd(Animation animation)
		{
		}
		
		public void onAnimationRepeat(Animation animation)
		{
		}
		
		public void onAnimationStart(Animation animation)
		{
		}
	};
	
	/**
	 * State Persister.
	 * Stores the panel state.
	 */
	static class SavedState extends BaseSavedState 
	{
	     int panelState;
	     
	     private SavedState(Parcel in)
	     {
	          super(in);
	          // Reads must follow the order writeToParcel uses: the superclass state first, then
	          // the panelState int.
	          panelState = in.readInt();
	     }
	     
	     @Override
	     public void writeToParcel(Parcel out, int flags)
	     {
	          super.writeToParcel(out, flags);
	          out.writeInt(panelState);
	     }
	     
	     /**
	      * Android rebuilds SavedState objects from a Parcel through this static CREATOR.
	      */
	     public static final Parcelable.Creator<SlidingPanel.SavedState> CREATOR
	             = new Parcelable.Creator<SlidingPanel.SavedState>()
	     {
	          public SlidingPanel.SavedState createFromParcel(Parcel in) 
	          {
	               return new SlidingPanel.SavedState(in);
	          }
	
	          public SlidingPanel.SavedState[] newArray(int size) 
	          {
	               return new SlidingPanel.SavedState[size];
	          }
	     };
	}
}
