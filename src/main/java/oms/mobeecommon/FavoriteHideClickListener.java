package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteHideClickListener implements android.view.View.OnClickListener {
    public FavoriteHideClickListener(Favorite favorite) {
        myfavorite = favorite;
    }

    public final void onClick(View view) {
        if (myfavorite.pictureView.getVisibility() == View.VISIBLE) {
            myfavorite.pictureView.startAnimation(myfavorite.pictureHideAnimation);
        }
        myfavorite.pictureView.setVisibility(View.INVISIBLE);
        myfavorite.pictureTopBar.setVisibility(View.GONE);
        myfavorite.pictureBottomBar.setVisibility(View.GONE);
        myfavorite.pictureHidden = true;
    }

    private Favorite myfavorite;
}
