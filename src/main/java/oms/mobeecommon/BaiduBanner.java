package oms.mobeecommon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.AdView;

/**
* [简要描述]: 百度广告。 <BR>
*/
public final class BaiduBanner extends AdBase
{
    /** 百度的广告View */
    AdView adView = null;
    
    /** 广告管理，它的adView指向当前的广告 */
    private AdManager2 manager = null;
    
    /**
    * @param ctx Activity
    * @param container ViewGroup
    * @param mgr AdManager2
    */
    public BaiduBanner(Activity ctx, ViewGroup container, AdManager2 mgr)
    {
        super(ctx, container);
        manager = mgr;
    }
    
    @Override
    public final void load()
    {
        if ((container == null) || (activity == null) || (adView != null))
        {
            return;
        }
        adView = new AdView(activity);
        currentView = adView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(adView, params);
        container.requestLayout();
        adView.setListener(new BaiduAdListener(this));
        manager.adView = adView;
    }
    
    @Override
    public final void release()
    {
        super.release();
        if (adView != null)
        {
            adView.setEnabled(false);
            adView.setVisibility(View.GONE);
        }
        if (manager.adView == adView)
        {
            manager.adView = null;
        }
        adView = null;
    }
}
