/*
 * Click listener that sends every click to AddCompCatView.refreshCategories for the view it was
 * built with, whatever View was clicked.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatButtonClickListener implements View.OnClickListener {
    private AddCompCatView addCompCatView;

    public AddCompCatButtonClickListener(AddCompCatView v) {
        this.addCompCatView = v;
    }

    @Override
    public final void onClick(View v) {
        AddCompCatView.refreshCategories(this.addCompCatView);
    }
}
