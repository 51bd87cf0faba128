package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button that opens a popup list of the activities in the model, and,
 * once there is a usage history, a button that starts the default (top-ranked) activity.
 */
final class ActivityChooserView extends ViewGroup
{
	static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	final Context context;
	final ChooserListAdapter adapter;
	final FrameLayout defaultActivityButton;
	final FrameLayout expandButton;
	final DataSetObserver modelDataSetObserver;
	boolean isSelectingDefaultActivity;
	int initialActivityCount;
	PopupWindow.OnDismissListener onDismissListener;
	ActionProvider provider;
	private final View content;
	private final Drawable contentBackground;
	private final ImageView defaultActivityImage;
	private final ChooserClickListener callbacks;
	private final ChooserLayoutListener layoutListener;
	private final int popupMaxWidth;
	private IcsListPopupWindow popup;

	ActivityChooserView(Context ctx)
	{
		super(ctx);
		context = ctx;
		initialActivityCount = 4;
		LayoutInflater.from(ctx).inflate(R.layout.abs__activity_chooser_view, this, true);
		callbacks = new ChooserClickListener(this);
		layoutListener = new ChooserLayoutListener(this);
		modelDataSetObserver = new ChooserAdapterObserver(this);
		content = findViewById(R.id.abs__activity_chooser_view_content);
		contentBackground = content.getBackground();
		defaultActivityButton = (FrameLayout)findViewById(R.id.abs__default_activity_button);
		defaultActivityButton.setOnClickListener(callbacks);
		defaultActivityButton.setOnLongClickListener(callbacks);
		defaultActivityImage = (ImageView)defaultActivityButton.findViewById(R.id.abs__image);
		expandButton = (FrameLayout)findViewById(R.id.abs__expand_activities_button);
		expandButton.setOnClickListener(callbacks);
		adapter = new ChooserListAdapter(this);
		adapter.registerDataSetObserver(new ChooserUpdateObserver(this));
		popupMaxWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2,
			getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
	}

	/**
	 * Opens the popup, or refits the open one, with at most maxCount rows.
	 */
	final void showPopup(int maxCount)
	{
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
		// When the activities don't all fit, the last row becomes the "see all" footer. The
		// default button stands for one more activity.
		if(maxCount != Integer.MAX_VALUE && adapter.getActivityCount() > maxCount + (defaultShown ? 1 : 0))
		{
			adapter.setShowFooter(true);
			adapter.setMaxItems(maxCount - 1);
		}
		else
		{
			adapter.setShowFooter(false);
			adapter.setMaxItems(maxCount);
		}
		IcsListPopupWindow popupWindow = getListPopupWindow();
		if(!popupWindow.isShowing())
		{
			// The default is listed while a new default is being picked (highlighted then), or
			// when no button stands for it.
			if(isSelectingDefaultActivity || !defaultShown)
			{
				adapter.setDefaultItemFlags(true, defaultShown);
			}
			else
			{
				adapter.setDefaultItemFlags(false, false);
			}
			popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), popupMaxWidth));
			popupWindow.show();
			if(provider != null)
			{
				provider.subUiVisibilityChanged(true);
			}
		}
	}

	final void dismissPopup()
	{
		if(isShowingPopup())
		{
			getListPopupWindow().dismiss();
			ViewTreeObserver observer = getViewTreeObserver();
			if(observer.isAlive())
			{
				observer.removeGlobalOnLayoutListener(layoutListener);
			}
		}
	}

	final boolean isShowingPopup()
	{
		return getListPopupWindow().isShowing();
	}

	final IcsListPopupWindow getListPopupWindow()
	{
		if(popup == null)
		{
			popup = new IcsListPopupWindow(getContext());
			popup.setAdapter(adapter);
			popup.setAnchorView(this);
			popup.setModal(true);
			popup.setOnItemClickListener(callbacks);
			popup.setOnDismissListener(callbacks);
		}
		return popup;
	}

	/**
	 * Shows the default button with the top-ranked activity's icon once there is a history.
	 * showPopup leaves that activity out of the list then.
	 */
	final void updateAppearance()
	{
		expandButton.setEnabled(adapter.getCount() > 0);
		if(adapter.getActivityCount() > 0 && adapter.getModel().getHistorySize() > 0)
		{
			defaultActivityButton.setVisibility(VISIBLE);
			defaultActivityImage.setImageDrawable(adapter.getDefaultActivity().loadIcon(context.getPackageManager()));
			content.setBackgroundDrawable(contentBackground);
		}
		else
		{
			defaultActivityButton.setVisibility(GONE);
			content.setBackgroundDrawable(null);
			content.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected final void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(adapter.getModel() != null)
		{
			// setModel may have registered the observer already.
			try
			{
				adapter.getModel().registerObserver(modelDataSetObserver);
			}
			catch(IllegalStateException e) { }
		}
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(adapter.getModel() != null)
		{
			try
			{
				adapter.getModel().unregisterObserver(modelDataSetObserver);
			}
			catch(IllegalStateException e) { }
		}
		ViewTreeObserver observer = getViewTreeObserver();
		if(observer.isAlive())
		{
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	@Override
	protected final void onMeasure(int widthSpec, int heightSpec)
	{
		measureChild(content, widthSpec, heightSpec);
		setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		content.layout(0, 0, right - left, bottom - top);
	}
}
