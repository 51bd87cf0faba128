/*
 * Callback contract that reports either a chosen view or a cleared selection.
 */
package com.mivorio.dev128364.app319852;

import android.view.View;

public interface ChooserActionListener
{
    public void onViewSelected(View selectedView);

    public void onSelectionCleared();	
}
