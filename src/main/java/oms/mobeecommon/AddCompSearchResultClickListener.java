/*
 * Click listener that calls AddCompSearchResultView.onButtonClicked with its stored search-result
 * view on every click, whatever View fired it.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.AddCompSearchResultView;

public final class AddCompSearchResultClickListener implements View.OnClickListener {
    private AddCompSearchResultView searchResultView;

    public AddCompSearchResultClickListener(AddCompSearchResultView v) {
        this.searchResultView = v;
    }

    @Override
    public final void onClick(View v) {
        AddCompSearchResultView.onButtonClicked(this.searchResultView);
    }
}
