/*
 * Click listener that keeps no reference to the Favorite it is given; its onClick takes no action.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteEmptyClickListener implements android.view.View.OnClickListener {
    public FavoriteEmptyClickListener(Favorite favorite) {
    }

    public final void onClick(View view) {
    }
}
