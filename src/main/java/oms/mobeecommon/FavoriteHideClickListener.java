/*
 * Close handler for a Favorite banner. It plays the slide-out animation only if the banner is
 * visible, then makes the banner invisible, removes the info and close buttons from the layout,
 * and sets bannerHidden, the flag a rightward fling checks before restoring the banner.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteHideClickListener implements android.view.View.OnClickListener {
    public FavoriteHideClickListener(Favorite favorite) {
        myfavorite = favorite;
    }

    public final void onClick(View view) {
        if (myfavorite.bannerLayout.getVisibility() == View.VISIBLE) {
            myfavorite.bannerLayout.startAnimation(myfavorite.slideOutAnimation);
        }
        myfavorite.bannerLayout.setVisibility(View.INVISIBLE);
        myfavorite.infoButton.setVisibility(View.GONE);
        myfavorite.closeButton.setVisibility(View.GONE);
        myfavorite.bannerHidden = true;
    }

    private Favorite myfavorite;
}
