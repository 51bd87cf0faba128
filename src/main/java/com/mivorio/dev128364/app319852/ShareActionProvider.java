package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share menu item's action provider. Its view lists the activities that take the share
 * intent, ranked by the share history kept in the named file; picking one starts the intent
 * aimed at it and records the choice.
 */
public final class ShareActionProvider extends ActionProvider
{
	private final Context context;
	private String historyFileName = "share_history.xml";
	private ChooserModel model;

	public ShareActionProvider(Context ctx)
	{
		super(ctx);
		context = ctx;
	}

	/**
	 * Sets the name of the share history file.
	 */
	public final void setShareHistoryFileName(String filename)
	{
		historyFileName = filename;
	}

	/**
	 * Sets the intent to share.
	 */
	public final void setShareIntent(Intent intent)
	{
		getModel().setIntent(intent);
	}

	@Override
	public final View onCreateActionView()
	{
		ActivityChooserView chooser = new ActivityChooserView(context);
		chooser.adapter.setModel(getModel());
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		((ImageView)chooser.expandButton.findViewById(R.id.abs__image)).setImageDrawable(
			context.getResources().getDrawable(value.resourceId));
		chooser.provider = this;
		return chooser;
	}

	private ChooserModel getModel()
	{
		if(model == null)
		{
			model = new ChooserModel(context, historyFileName);
		}
		return model;
	}
}
