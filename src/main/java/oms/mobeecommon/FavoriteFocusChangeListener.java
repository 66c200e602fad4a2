/*
 * Focus listener for a Favorite: when the view gains focus it shows suggestions unless
 * Favorite.isSuggestionListShown reports them already shown; losing focus does nothing.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteFocusChangeListener implements android.view.View.OnFocusChangeListener {
    public FavoriteFocusChangeListener(Favorite favorite) {
        myfavorite = favorite;
    }

    public final void onFocusChange(View arg0, boolean focus) {
        if (focus && !Favorite.isSuggestionListShown(myfavorite)) {
            Favorite.showSuggestions(myfavorite);
        }
    }

    private Favorite myfavorite;
}
