/*
 * Runnable that, when run, calls Favorite.showHintPopup for the Favorite captured at construction.
 */
package oms.mobeecommon;

import oms.mspaces.view.Favorite;

public final class FavoriteUpdateRunnable implements Runnable {

    public FavoriteUpdateRunnable(Favorite favorite) {
        myfavorite = favorite;
    }

    public final void run() {
        Favorite.showHintPopup(myfavorite);
    }

    private Favorite myfavorite;
}
