/*
 * Forwards change and invalidation notices from an observed data set to the chooser's list
 * adapter, so the popup list is rebuilt whenever that data changes.
 */
package com.mivorio.dev128364.app319852;

import android.database.DataSetObserver;

final class ChooserAdapterObserver extends DataSetObserver
{
	final ActivityChooserView chooser;

	ChooserAdapterObserver(ActivityChooserView chooser)
	{
		super();
		this.chooser = chooser;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		chooser.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		chooser.adapter.notifyDataSetInvalidated();
	}
}
