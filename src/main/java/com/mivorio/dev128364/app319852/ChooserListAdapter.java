package com.mivorio.dev128364.app319852;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Backs the chooser popup: activity rows from the model, capped at maxItems, plus an optional "see
 * all" footer as the last row.
 */
final class ChooserListAdapter extends BaseAdapter
{
	final ActivityChooserView chooser;
	private ChooserModel model;
	private int maxItems;
	private boolean showDefaultItem;
	private boolean showFooter;
	private boolean highlightFirst;

	private ChooserListAdapter(ActivityChooserView activitychooserview)
	{
		super();
		maxItems = 4;
		showDefaultItem = true;
		chooser = activitychooserview;
	}
	
	ChooserListAdapter(ActivityChooserView activitychooserview, byte byte0)
	{
		this(activitychooserview);
	}
	
	public final int measureContentWidth()
	{
		int previousMaxItemCount = maxItems;
		
		// The cap is lifted during measuring so every row counts toward the widest width, then
		// restored below.
		maxItems = 0x7fffffff;
		
		// A size of 0 with mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural
		// width.
		int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		int heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
		
	    View itemView = null;
	    int total = 0;
	    int count = getCount();
	    
	    for(int i = 0; i < count; i++)
	    {
	        // One row view is reused as the convert view for every position, which works because
	        // getView keeps a matching view.
	        itemView = getView(i, itemView, null);
	        itemView.measure(widthSpec, heightSpec);
	        total = Math.max(total, itemView.getMeasuredWidth());
	    }
	    
		maxItems = previousMaxItemCount;
	    return total;
	}

	public final void setMaxItems(int i)
	{
		if(maxItems != i)
		{
			maxItems = i;
			notifyDataSetChanged();
		}
	}

	public final void setModel(ChooserModel chooserchoosermodel)
	{
		ChooserModel chooserchoosermodel1 = 
           chooser.adapter.model;
    
       // The observer is only registered while the chooser is shown. The unregister call can throw
       // IllegalStateException if the observer was never registered, so that exception is ignored.
       if(chooserchoosermodel1 != null && chooser.isShown())
       {
           try
           {
               chooserchoosermodel1.unregisterObserver(
                       chooser.modelDataSetObserver);
           
           }
           catch(IllegalStateException _ex) { }
       }
        	
       model = chooserchoosermodel;
            
       if(chooserchoosermodel != null && chooser.isShown())
       {
            chooserchoosermodel.registerObserver(
                    chooser.modelDataSetObserver);
      }
            
		notifyDataSetChanged();
	}

	public final void setShowFooter(boolean flag)
	{
		if(showFooter != flag)
		{
			showFooter = flag;
			notifyDataSetChanged();
		}
	}

	public final void setDefaultItemFlags(boolean flag, boolean flag1)
	{
		if(showDefaultItem != flag || highlightFirst != flag1)
		{
			showDefaultItem = flag;
			highlightFirst = flag1;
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
		// Example: 6 activities, the default hidden and present, maxItems 4, footer on: 6 - 1 = 5,
		// capped to 4, plus the footer gives 5.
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
	public final Object getItem(int i)
	{
		ResolveInfo obj = null;
		
		switch(getItemViewType(i))
		{
			case 0: 
				int actualIndex;
			
				// When the default is hidden, row i maps to model position i + 1, skipping model
				// position 0.
				if(showDefaultItem)
				{
					actualIndex=i;
				}
				else
				{
					actualIndex=model.getDefaultActivity() == null ? i : i + 1;
				}
				
				obj = model.getActivity(actualIndex);
				break;
			
			case 1: 
				break;
			
			default:
				throw new IllegalArgumentException();
		}
		
		return obj;
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final int getItemViewType(int i)
	{
		// Only the last row is the footer, type 1. Every other row is type 0.
		return !showFooter || i != getCount() - 1 ? 0 : 1;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup)
	{
		switch(getItemViewType(i))
		{
			case 0:
				// Activity rows are recognised by their layout id, so a footer view passed back
				// for reuse is inflated afresh.
				if(view == null || view.getId() != R.id.abs__list_item)
				{
					view = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
				}
				
				PackageManager packagemanager = chooser.context.getPackageManager();
				ImageView imageview = (ImageView)view.findViewById(R.id.abs__icon);
				ResolveInfo resolveinfo = (ResolveInfo)getItem(i);
				imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
				TextView textview = (TextView)view.findViewById(R.id.abs__title);
				textview.setText(resolveinfo.loadLabel(packagemanager));
				
				// setActivated exists only from Honeycomb onward. The first row is highlighted
				// only when the default is shown and highlighting is requested.
				if(ActivityChooserView.IS_HONEYCOMB)
				{
					if(showDefaultItem && i == 0 && highlightFirst)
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
				if(view == null || view.getId() != 1)
				{
					view = LayoutInflater.from(chooser.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
					// The footer is tagged with id 1, so it can be recognised and reused without
					// setting its text again.
					view.setId(1);
					TextView textview1 = (TextView)view.findViewById(R.id.abs__title);
					textview1.setText(chooser.context.getString(R.string.activity_chooser_view_see_all));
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
		return 3;
	}	
	
	
}
