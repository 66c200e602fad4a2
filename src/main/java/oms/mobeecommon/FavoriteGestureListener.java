/*
 * Turns horizontal flings on a Favorite screen into hiding or restoring its banner. A leftward
 * fling hides the banner when the current picture's autoremove field is "0" and autoRemoveDone is
 * set. A rightward fling on a hidden banner shows the cached picture again and sends message 1001
 * to rotationHandler after a delay. Mostly vertical flings are declined so other handlers can use
 * them.
 */
package oms.mobeecommon;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import oms.mspaces.view.Favorite;

public final class FavoriteGestureListener extends GestureDetector.SimpleOnGestureListener {

    public FavoriteGestureListener(Favorite favorite) {
        myfavorite = favorite;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // A vertical distance larger than the horizontal one is treated as a vertical gesture, and
        // returning false leaves the event unconsumed.
        if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()))
            return false;
        else {
            String xmlstr = myfavorite.getSharedPreferences("serial_prefs", Context.MODE_PRIVATE)
                    .getString("get_start_picture_xmlstr", "");
            // Leftward fling: the start must lie more than 100 px right of the end and the
            // horizontal speed must exceed 200 px/s, so x 400 to 250 at velocity -900 qualifies.
            if (e1.getX() - e2.getX() > 100F && Math.abs(velocityX) > 200F) {
                String signal = Favorite.getPictureField(myfavorite.getApplicationContext(), myfavorite.currentItemId,
                        "autoremove");
                if (signal != null && signal.length() > 0 && myfavorite.autoRemoveDone
                        && signal.equalsIgnoreCase("0")) {
                    // The slide-out plays only while the banner is visible, so an already hidden
                    // banner is not animated again.
                    if (myfavorite.bannerLayout.getVisibility() == View.VISIBLE)
                        myfavorite.bannerLayout.startAnimation(myfavorite.slideOutAnimation);
                    myfavorite.bannerLayout.setVisibility(View.INVISIBLE);
                    myfavorite.infoButton.setVisibility(View.GONE);
                    myfavorite.closeButton.setVisibility(View.GONE);
                    myfavorite.bannerHidden = true;
                }

            } else if (e2.getX() - e1.getX() > 100F && Math.abs(velocityX) > 200F
                    && e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY())) {
                // Restoring needs the banner to be hidden and a non-empty cached picture string in
                // serial_prefs.
                if (myfavorite.bannerHidden && xmlstr!="" && xmlstr.length() > 0) {
                    myfavorite.showCachedPicture();
                    String interval_time = Favorite.getPictureField(myfavorite.getApplicationContext(),
                            myfavorite.currentItemId, "interval");
                    // The rotation delay defaults to 5 seconds, and an interval field of "8" gives
                    // 8000 ms. A non-numeric interval makes parseInt throw NumberFormatException.
                    int interval = 5;
                    if (interval_time != null && interval_time.length() > 0) {
                        interval = Integer.parseInt(interval_time);
                    }
                    // autoRemoveDone is cleared before rescheduling, so the left-fling branch will
                    // not hide the banner while it stays false.
                    myfavorite.autoRemoveDone = false;
                    myfavorite.rotationHandler.sendEmptyMessageDelayed(1001, interval * 1000);
                }

            }
            // Any horizontal-dominant fling is consumed, even when neither branch acted.
            return true;
        }
    }

    private Favorite myfavorite;
}
