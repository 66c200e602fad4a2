/*
 * Banner that adds one view from the com.ixrilix library across the container width. No listener
 * is attached, so adLoaded is only ever reset here, never set. release removes and hides the view
 * and clears the reference so load can run again.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilix.android.ads.views.AdView;

/**
* [简要描述]: 广告中国 <BR>
*/
public final class IxriLixBanner extends AdBase
{
    private AdView adView = null;
    
    
    public IxriLixBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
    }

    @Override
    public final void load()
    {
        // A non-null adView means the banner is already in place, so load returns.
        if ((container == null) || (activity == null) || (adView != null))
        {
            return;
        }
        
        adView = new AdView(activity, "YOUR_IXRILIX_AD_SPACE_ID", true, true);
        if (adView == null)
        {
            Log.e("IxriLix", "Failed to create ad view");
            return;
        }
        
        currentView = adView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(adView, params);
        container.requestLayout();
    }

    @Override
    public final void release()
    {
        if (container != null)
        {
            // removeAllViews clears every child of the container, not only this banner.
            container.removeAllViews();
        }
        if (adView != null)
        {
            try
            {
                adView.setEnabled(false);
                adView.setVisibility(View.GONE);
            }
            catch (Throwable t)
            {
            }
        }
        
        currentView = null;
        adLoaded = false;
        started = false;
        adView = null;
    }
}
