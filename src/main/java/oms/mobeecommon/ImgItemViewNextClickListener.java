/*
 * Next-button handler that sets wrapAround to false on the ImgItemView before navigating by +1, so
 * wrapAround stays false for that step and afterwards.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewNextClickListener implements android.view.View.OnClickListener {
    public ImgItemViewNextClickListener(ImgItemView imgItemView) {
        this.imgItemView = imgItemView;
    }

    public final void onClick(View arg0) {

    	imgItemView.wrapAround = false;
    	imgItemView.navigate(1);
    }

    private ImgItemView imgItemView;

}
