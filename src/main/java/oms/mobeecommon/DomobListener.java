/*
 * Domob event listener bound to one DomobBanner. Only onDomobAdReturned changes state, setting the
 * owner's adLoaded flag while the owner still has its view and container; overlay, click,
 * leave-application and failure events are only logged.
 */
package oms.mobeecommon;

import android.util.Log;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;

/**
* [简要描述]: 监听多盟广告 <BR>
*/
final class DomobListener implements DomobAdEventListener
{
    /** DomobBanner */
    private DomobBanner owner;
    
    /**
    * @param bd DomobBanner
    */
    DomobListener(DomobBanner bd)
    {
        // The owner reference lets the return callback reach the banner's package-visible fields.
        owner = bd;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobAdOverlayPresented(cn
     * .domob.android.ads.DomobAdView)
     */
    @Override
    public final void onDomobAdOverlayPresented(DomobAdView adView)
    {
        Log.e("AdDoMob", "onDomobAdOverlayPresented");
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobAdOverlayDismissed(cn
     * .domob.android.ads.DomobAdView)
     */
    @Override
    public final void onDomobAdOverlayDismissed(DomobAdView adView)
    {
        Log.e("AdDoMob", "onDomobAdOverlayDismissed");
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobAdClicked(cn.domob.android
     * .ads.DomobAdView)
     */
    @Override
    public final void onDomobAdClicked(DomobAdView adView)
    {
        Log.e("AdDoMob", "onDomobAdClicked");
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobLeaveApplication(cn.domob
     * .android.ads.DomobAdView)
     */
    @Override
    public final void onDomobLeaveApplication(DomobAdView adView)
    {
        Log.e("AdDoMob", "onDomobLeaveApplication");
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobAdReturned(cn.domob.android
     * .ads.DomobAdView)
     */
    @Override
    public final void onDomobAdReturned(DomobAdView adView)
    {
        Log.d("AdDoMob", "onDomobAdReturned");
        // After release has nulled domobView, a late return leaves adLoaded false.
        if ((owner.domobView != null) && (owner.container != null))
        {
            owner.adLoaded = true;
        }
    }
    
    /*
     * (non-Javadoc)
     * @see
     * cn.domob.android.ads.DomobAdEventListener#onDomobAdFailed(cn.domob.android
     * .ads.DomobAdView, cn.domob.android.ads.DomobAdManager.ErrorCode)
     */
    @Override
    public final void onDomobAdFailed(DomobAdView arg0, DomobAdManager.ErrorCode arg1)
    {
        // A failure neither resets adLoaded nor removes the view, so the banner view stays in the
        // container until the owner is released.
        Log.e("AdDoMob", "onDomobAdFailed");
        
    }
    
}
