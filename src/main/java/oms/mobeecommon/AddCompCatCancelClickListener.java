/*
 * Click listener that sends every click to AddCompCatView.openFavorites for the view given at
 * construction, whatever View was clicked.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatCancelClickListener implements View.OnClickListener {
    private AddCompCatView addCompCatView;

    public AddCompCatCancelClickListener(AddCompCatView v) {
        this.addCompCatView = v;
    }

    @Override
    public final void onClick(View v) {
        AddCompCatView.openFavorites(this.addCompCatView);
    }
}
