/*
 * Observes the chooser's model and asks the chooser to refresh its appearance after each change,
 * once the base handling has run.
 */
package com.mivorio.dev128364.app319852;

import android.database.DataSetObserver;

final class ChooserUpdateObserver extends DataSetObserver
{
	final ActivityChooserView chooser;

	ChooserUpdateObserver(ActivityChooserView chooser)
	{
		super();
		this.chooser = chooser;
	}

	@Override
	public final void onChanged()
	{
		super.onChanged();
		chooser.updateAppearance();
	}
}
