/*
 * Logs InMobi banner events; it keeps no reference to its banner, so none of these callbacks sets
 * or clears adLoaded.
 */
package oms.mobeecommon;

import android.util.Log;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
* [简要描述]: Inmobi广告监听 <BR>
*/
final class InmobiBannerListener implements IMAdListener
{
    /**
    * @param bd InmobiBanner
    */
    InmobiBannerListener(InmobiBanner bd)
    {
    }
    
    @Override
    public final void onAdRequestCompleted(IMAdView adView)
    {
        // Each message carries the view's toString, so the log shows which banner reported.
        Log.i("AdInmobi", "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onAdRequestCompleted, adView: "
                + adView);
    }
    
    /**
     * A failed request is only logged; the banner view stays in the container.
     */
    @Override
    public final void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode arg1)
    {
        Log.i("AdInmobi", "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onAdRequestFailed, adView: "
                + adView + " ,errorCode: " + arg1);
    }
    
    @Override
    public final void onDismissAdScreen(IMAdView adView)
    {
        Log.i("AdInmobi", "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onDismissAdScreen, adView: "
                + adView);
    }
    
    /**
     * Leaving the application is neither logged nor handled.
     */
    @Override
    public final void onLeaveApplication(IMAdView arg0)
    {
    }
    
    @Override
    public final void onShowAdScreen(IMAdView adView)
    {
        Log.i("AdInmobi", "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onShowAdScreen, adView: "
                + adView);
    }
    
}
