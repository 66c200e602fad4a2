/*
 * Focus listener that opens the suggestion list of its AddCompCatView when focus is gained and the
 * list is not already showing; losing focus does nothing.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompCatView;

public final class AddCompCatFocusListener implements View.OnFocusChangeListener {
    private AddCompCatView addCompCatView;

    public AddCompCatFocusListener(AddCompCatView v) {
        this.addCompCatView = v;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !AddCompCatView.isSuggestionShown(this.addCompCatView)) {
            AddCompCatView.showSuggestionList(this.addCompCatView);
        }
    }
}
