/*
 * Domob banner for AdManager2: load adds a single DomobAdView across the container width and
 * attaches a DomobListener that sets adLoaded when an ad returns. release removes and hides the
 * view and resets the shared state so load can run again.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.domob.android.ads.DomobAdView;

/**
* [简要描述]: 多盟广告。 <BR>
*/
public final class DomobBanner extends AdBase
{
    /** 多盟的广告View */
    DomobAdView domobView = null;
    
    /**
    * @param ctx Activity
    * @param layout ViewGroup
    */
    public DomobBanner(Activity ctx, ViewGroup layout)
    {
        super(ctx, layout);
    }
    
   
    @Override
    public final void load()
    {
        // A non-null domobView means this banner is already loaded, so repeated load calls do
        // nothing until release.
        if ((container == null) || (activity == null) || (domobView != null))
        {
            return;
        }
        domobView = new DomobAdView(activity, "YOUR_DOMOB_PUBLISHER_ID", "320x50");
        if (domobView == null)
        {
            Log.e("AdDoMob", "Failed to create admob view");
            return;
        }
        
        currentView = domobView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(domobView, params);
        container.requestLayout();
        domobView.setAdEventListener(new DomobListener(this));
    }
    
    @Override
    public final void release()
    {
        // removeAllViews clears every child of the container, not only this banner.
        if (container != null)
        {
            container.removeAllViews();
        }
        if (domobView != null)
        {
            try
            {
                domobView.setEnabled(false);
                domobView.setVisibility(View.GONE);
            }
            catch (Throwable t)
            {
            }
        }
        currentView = null;
        adLoaded = false;
        started = false;
        // Nulling the view reopens the guard in load.
        domobView = null;
    }
}
