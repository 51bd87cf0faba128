/*
 * On each layout pass while the popup is showing, dismisses the popup if the chooser is no longer
 * on screen; otherwise it shows the popup again and tells any provider that the sub-UI is visible.
 */
package com.mivorio.dev128364.app319852;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener
	implements ViewTreeObserver.OnGlobalLayoutListener
	
{
	final ActivityChooserView chooser;

	ChooserLayoutListener(ActivityChooserView chooser)
	{
		this.chooser = chooser;
	}

	@Override
	public final void onGlobalLayout()
	{
		if(chooser.isShowingPopup())
		{
			if(!chooser.isShown())
			{
				chooser.getListPopupWindow().dismiss();
			} 
			else
			{
				chooser.getListPopupWindow().show();
				if(chooser.provider != null)
				{
					chooser.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
