/*
 * Receives Baidu banner callbacks: a successful receive sets adLoaded on the owning BaiduBanner
 * only while that banner still has a view and a container, and a failure leaves the flag as it
 * was.
 */
package oms.mobeecommon;

import android.util.Log;

import com.baidu.AdViewListener;
import com.baidu.FailReason;

/**
* [简要描述]: 百度广告的监听器，收到广告后标记广告已加载。 <BR>
*/
final class BaiduAdListener implements AdViewListener
{
    /** BaiduBanner */
    private BaiduBanner owner;
    
    
    /**
    * @param bd BaiduBanner
    */
    BaiduAdListener(BaiduBanner bd)
    {
        this.owner = bd;
    }
    @Override
    public final void onAdSwitch()
    {
        Log.d("AdBaidu", "onAdSwitch");
    }
    
    @Override
    public final void onReceiveFail(FailReason fail)
    {
        Log.d("AdBaidu", "onReceiveFail: " + fail);
    }
    
    @Override
    public final void onReceiveSuccess()
    {
        Log.d("AdBaidu", "onReceiveSuccess");
        if ((owner.adView != null) && (owner.container != null))
        {
            owner.adLoaded = true;
        }
    }
    
}
