/*
 * Supplies rows for the chooser popup from a ChooserModel: activity rows first, optionally
 * followed by one footer row. The visible count is the model's activity count, minus one when the
 * default entry is hidden, capped at maxItems, plus one for the footer. getItemViewType, getItem
 * and getView all depend on that count, so each setting change calls notifyDataSetChanged. A model
 * must be set before getCount, getItem or getView is used, because each of them calls the model
 * directly.
 */
package com.mivorio.dev128364.app319852;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserListAdapter extends BaseAdapter
{
	final ActivityChooserView chooser;
	private ChooserModel model;
	private int maxItems;
	private boolean showDefaultItem;
	private boolean showFooter;
	private boolean highlightFirst;

	ChooserListAdapter(ActivityChooserView chooser)
	{
		// By default, at most four activity rows are listed and the default entry is shown.
		maxItems = 4;
		showDefaultItem = true;
		this.chooser = chooser;
	}
	
	public final int measureContentWidth()
	{
		int previousMaxItemCount = maxItems;
		
		// The row cap is lifted so the widest of all activities is measured, not only the visible
		// ones.
		maxItems = Integer.MAX_VALUE;
		
		// A size of 0 with UNSPECIFIED lets each row report its natural width.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		
	    View itemView = null;
	    int total = 0;
	    int count = getCount();
	    
	    for(int i = 0; i < count; i++)
	    {
	        // The previous row's view is passed back for reuse, so getView inflates only when it
	        // cannot recycle that view.
	        itemView = getView(i, itemView, null);
	        itemView.measure(widthSpec, heightSpec);
	        total = Math.max(total, itemView.getMeasuredWidth());
	    }
	    
		// Assigned directly rather than through setMaxItems, so no change notification fires for
		// the temporary cap.
		maxItems = previousMaxItemCount;
	    return total;
	}

	public final void setMaxItems(int count)
	{
		if(maxItems != count)
		{
			maxItems = count;
			notifyDataSetChanged();
		}
	}

	public final void setModel(ChooserModel newModel)
	{
		ChooserModel oldModel = model;
    
       // The shared observer is registered only while the chooser is shown, so it is unregistered
       // only in that case too; any IllegalStateException from unregistering is ignored.
       if(oldModel != null && chooser.isShown())
       {
           try
           {
               oldModel.unregisterObserver(
                       chooser.modelDataSetObserver);
           
           }
           catch(IllegalStateException e) { }
       }
        	
       model = newModel;
            
       if(newModel != null && chooser.isShown())
       {
            newModel.registerObserver(
                    chooser.modelDataSetObserver);
      }
            
		// Notifies unconditionally, unlike the other setters, so the list is rebuilt for every
		// model switch.
		notifyDataSetChanged();
	}

	public final void setShowFooter(boolean show)
	{
		if(showFooter != show)
		{
			showFooter = show;
			notifyDataSetChanged();
		}
	}

	public final void setDefaultItemFlags(boolean showDefault, boolean highlight)
	{
		if(showDefaultItem != showDefault || highlightFirst != highlight)
		{
			showDefaultItem = showDefault;
			highlightFirst = highlight;
			notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity()
	{
		return model.getDefaultActivity();
	}

	public final int getActivityCount()
	{
		return model.getActivityCount();
	}

	public final int getMaxItems()
	{
		return maxItems;
	}

	public final ChooserModel getModel()
	{
		return model;
	}

	public final boolean isShowDefaultItem()
	{
		return showDefaultItem;
	}

	@Override
	public final int getCount()
	{
		// Example: 5 activities with a default present and the default hidden gives 4; maxItems 4
		// keeps 4; a footer makes 5.
		int count = model.getActivityCount();
		if(!showDefaultItem && model.getDefaultActivity() != null)
		{
			count--;
		}
		
		count = Math.min(count, maxItems);
		
		if(showFooter)
		{
			count++;
		}
		
		return count;
	}

	@Override
	public final Object getItem(int position)
	{
		ResolveInfo activity = null;
		
		switch(getItemViewType(position))
		{
			case 0: 
				int actualIndex;
			
				// When the default is hidden, the row at position maps to model index position + 1,
				// skipping model index 0.
				if(showDefaultItem)
				{
					actualIndex=position;
				}
				else
				{
					actualIndex=model.getDefaultActivity() == null ? position : position + 1;
				}
				
				activity = model.getActivity(actualIndex);
				break;
			
			case 1: 
				break;
			
			default:
				throw new IllegalArgumentException();
		}
		
		return activity;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final int getItemViewType(int position)
	{
		// Only the last row is the footer, and only when showFooter is set; for example, with a
		// count of 5 and a footer, position 4 is type 1 and positions 0 to 3 are type 0.
		return !showFooter || position != getCount() - 1 ? 0 : 1;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		switch(getItemViewType(position))
		{
			case 0:
				// A recycled view is reused only if it still carries the activity row id; a footer
				// view, whose id was changed to 1, is replaced by a new inflation.
				if(view == null || view.getId() != R.id.abs__list_item)
				{
					view = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
				}
				
				PackageManager packageManager = chooser.context.getPackageManager();
				ImageView icon = (ImageView)view.findViewById(R.id.abs__icon);
				ResolveInfo activity = (ResolveInfo)getItem(position);
				icon.setImageDrawable(activity.loadIcon(packageManager));
				TextView title = (TextView)view.findViewById(R.id.abs__title);
				title.setText(activity.loadLabel(packageManager));
				
				// setActivated exists only from Honeycomb on, so the highlight is applied only
				// there. The flag is set or cleared on every call because rows are recycled, so
				// only the first row, shown as the default with highlighting on, ends up
				// activated.
				if(ActivityChooserView.IS_HONEYCOMB)
				{
					if(showDefaultItem && position == 0 && highlightFirst)
					{
						view.setActivated(true);
					} 
					else
					{
						view.setActivated(false);
					}
				}				
				break;

			case 1:
				// Footer views are marked with id 1, so a recycled footer is returned as it is,
				// and its "see all" text is set only once, when it is inflated.
				if(view == null || view.getId() != 1)
				{
					view = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
					view.setId(1);
					TextView footerTitle = (TextView)view.findViewById(R.id.abs__title);
					footerTitle.setText(chooser.context.getString(R.string.activity_chooser_view_see_all));
					break;
				} 
				
				break;

			default: 
				throw new IllegalArgumentException();
		}
		
		return view;
	}

	@Override
	public final int getViewTypeCount()
	{
		// Declares three view types for recycling, while getItemViewType yields 0 for activity
		// rows and 1 for the footer.
		return 3;
	}	
	
	
}
