/*
 * InMobi banner for AdManager2. The constructor creates one banner listener and one interstitial
 * listener that are reused on every load. load builds a 320x50 dp banner scaled by screen density
 * and attaches a new request and the banner listener. It also loads an interstitial with the same
 * request and shows it at once if it is already ready, then adds the banner to the container.
 * release clears the container, hides the view and drops the view, request and interstitial so
 * load can run again.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

/**
* [简要描述]: Inmobi <BR>
*/
public final class InmobiBanner extends AdBase
{
    /** 具体产生广告View */
    private IMAdView imView = null;
    
    /** 广告请求 */
    private IMAdRequest adRequest = null;
    
    /** 具体广告响应 */
    private IMAdListener adListener = null;
    
    /** 插屏广告监听器 */
    private IMAdInterstitialListener interstitialListener = null;
    
    /** 插屏广告 */
    private IMAdInterstitial interstitial = null;
    
    /**
    * @param ctx
    * @param container
    */
    public InmobiBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
        
        // 监听信息
        adListener = new InmobiBannerListener(this);
        
        // 监听广告
        interstitialListener = new InmobiInterstitialListener(this);
    }
    
    @Override
    public final void load()
    {
        // A non-null imView means a banner is already in place, so load does nothing until
        // release.
        if ((container == null) || (activity == null) || (imView != null))
        {
            return;
        }

        // Dips become pixels with rounding; at density 1.5 the banner is (int)480.5 = 480 by
        // (int)75.5 = 75 pixels.
        float density = activity.getResources().getDisplayMetrics().density;

        //320x50dp
        int width = (int)(320 * density + 0.5f);
        int height =(int)(50 * density + 0.5f); 
        
        // 初始化广告条,使用IMAdView
        imView = new IMAdView(activity, height,
                "YOUR_INMOBI_APP_ID");
        if (imView == null)
        {
            Log.e("AdInmobi", "Failed to create Inmobi view");
            return;
        }
        else
        {
            // 广告请求对象,独立存在
            adRequest = new IMAdRequest();
            imView.setIMAdRequest(adRequest);
            imView.setIMAdListener(adListener);
            
            // 使用Inmobi的插屏广告
            interstitial = new IMAdInterstitial(activity, "YOUR_INMOBI_APP_ID");
            interstitial.setImAdInterstitialListener(interstitialListener);
            interstitial.loadNewAd(adRequest);
            // The state is read once, right after loadNewAd; nothing in this class calls show
            // later, so an interstitial not ready at this moment is not displayed from here.
            if (interstitial.getState() == IMAdInterstitial.State.READY)
            {
                interstitial.show();
            }
        }
        
        // The pixel size goes on the view itself because addView below is called without layout
        // parameters.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        imView.setLayoutParams(params);
        
        currentView = imView;
        container.addView(currentView);
        container.requestLayout();
    }
    
    @Override
    public final void release()
    {
        if (container != null)
        {
            container.removeAllViews();
        }
        if (imView != null)
        {
            try
            {
                imView.setEnabled(false);
                imView.setVisibility(View.GONE);
            }
            catch (Throwable t)
            {
            }
        }
        
        currentView = null;
        adLoaded = false;
        started = false;
        imView = null;
        adRequest = null;
        // The interstitial is dropped without any further call on it; the listeners created in the
        // constructor stay for the next load.
        interstitial = null;
    }
}
