/*
 * Logs InMobi interstitial events; it ignores its banner argument and keeps no state, so no
 * callback here changes the banner or shows the interstitial.
 */
package oms.mobeecommon;

import android.util.Log;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdRequest;

/**
* [简要描述]: 插屏广告监听。
* 监听，请求失败,请求成功,
* 跳转页面,离开页面. <BR>
*/
final class InmobiInterstitialListener implements IMAdInterstitialListener
{
    
    /**
    * @param bd InmobiBanner
    */
    InmobiInterstitialListener(InmobiBanner bd)
    {
    }
    
    @Override
    public final void onAdRequestFailed(IMAdInterstitial imAdInterstitial,
                                  IMAdRequest.ErrorCode arg1)
    {
        Log.i("AdInmobi",
                "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
                        + imAdInterstitial + " ,errorCode: " + arg1);
    }
    
    @Override
    public final void onAdRequestLoaded(IMAdInterstitial imAdInterstitial)
    {
        // A load that completes after InmobiBanner.load has checked the state produces only this
        // log line; show is not called here.
        Log
                .i("AdInmobi",
                        "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onAdRequestLoaded, adInterstitial: ");
    }
    
    @Override
    public final void onDismissAdScreen(IMAdInterstitial arg0)
    {
        Log
                .i(
                        "AdInmobi",
                        "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onDismissAdScreen, adInterstitial: "
                                + arg0);
    }
    
    /**
     * Leaving the application is neither logged nor handled.
     */
    @Override
    public final void onLeaveApplication(IMAdInterstitial arg0)
    {
    }
    
    @Override
    public final void onShowAdScreen(IMAdInterstitial imAdInterstitial)
    {
        Log
                .i(
                        "AdInmobi",
                        "InMobiAndroidSDK_3.5.2InMobiAdActivity-> onShowAdScreen, adInterstitial: "
                                + imAdInterstitial);
    }
    
}
