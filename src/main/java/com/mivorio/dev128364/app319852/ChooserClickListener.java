/*
 * Routes the user gestures on the activity chooser: taps on the default-activity and expand
 * buttons, a long press on the default button, row taps in the popup list, and popup dismissal.
 * The launch paths dismiss the popup, ask the adapter's model for an intent by model index and
 * start that intent when it is not null. The shared isSelectingDefaultActivity flag is set by the
 * button handlers before the popup is shown, and it decides whether a later row tap launches an
 * activity or only marks it as the default.
 */
package com.mivorio.dev128364.app319852;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickListener
	implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{	
	final ActivityChooserView chooser;

	ChooserClickListener(ActivityChooserView chooser)
	{
		this.chooser = chooser;
	}

	@Override
	public final void onClick(View view)
	{
		if(view == chooser.defaultActivityButton)
		{
			chooser.dismissPopup();
			ResolveInfo defaultActivity = chooser.adapter.getDefaultActivity();
			// The model index is looked up from the ResolveInfo, because chooseActivity works by
			// index.
			int dataModelIndex = chooser.adapter.getModel().getActivityIndex(defaultActivity);
			Intent intent = chooser.adapter.getModel().chooseActivity(dataModelIndex);
			
			if(intent != null)
			{
				chooser.context.startActivity(intent);
			}	
			
		} else
		if(view == chooser.expandButton)
		{
			chooser.isSelectingDefaultActivity = false;
			chooser.showPopup(chooser.initialActivityCount);
		} else
		{
			throw new IllegalArgumentException();
		}
	}

	@Override
	public final void onDismiss()
	{
		if(chooser.onDismissListener != null)
		{
			chooser.onDismissListener.onDismiss();
		}
		
		if(chooser.provider != null)
		{
			chooser.provider.subUiVisibilityChanged(false);
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{		
		int itemViewType = ((ChooserListAdapter)parent.getAdapter()).getItemViewType(position);
		Intent intent;
		
		switch(itemViewType)
		{
		    default:
                throw new IllegalArgumentException();
            
		    case 1: 
                // Footer row: reopen the popup with no row limit so every activity is listed.
                this.chooser.showPopup(Integer.MAX_VALUE);
                break;

            case 0: 
                this.chooser.dismissPopup();
                
                if(!this.chooser.isSelectingDefaultActivity)
                {
                    if(!this.chooser.adapter.isShowDefaultItem())
                    {
                        // With the default row hidden, list row 0 stands for model index 1, so the
                        // position is shifted up by one; for example, row 2 launches model
                        // activity 3.
                        position++;
                    }
                
	                intent = this.chooser.adapter.getModel().chooseActivity(position);
	                if(intent != null)
	                {
	                	this.chooser.context.startActivity(intent);	                	
	                }
                }
                else if(position > 0)
                {
                    // Row 0 is left out here, so only a later row is passed to setDefaultActivity.
                    this.chooser.adapter.getModel().setDefaultActivity(position);
                }		
                break;
		}	
	}

	@Override
	public final boolean onLongClick(View view)
	{
		if(view == chooser.defaultActivityButton)
		{
			// The picker opens only when the adapter has rows to show.
			if(chooser.adapter.getCount() > 0)
			{
				chooser.isSelectingDefaultActivity = true;
				chooser.showPopup(chooser.initialActivityCount);
			}
		} else
		{
			throw new IllegalArgumentException();
		}
		
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
