/*
 * Click listener that hands its stored Favorite to Favorite.openCategories whenever the attached
 * view is clicked; which view was clicked is ignored.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteClickListener implements android.view.View.OnClickListener {
    public FavoriteClickListener(Favorite favorite) {
        myfavorite = favorite;
    }

    public final void onClick(View view) {
        Favorite.openCategories(myfavorite);
    }

    private Favorite myfavorite;

}
