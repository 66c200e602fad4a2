package oms.mobeecommon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
* [简要描述]: 广告条基类，一个广告网络的广告放在界面的容器里。 <BR>
*/
public abstract class AdBase
{
    /** 当前的界面 */
    protected Activity activity = null;
    
    /** 广告填充的容器 */
    protected ViewGroup container = null;
    
    /** 放进容器的广告View */
    protected View currentView = null;
    
    /** 广告已返回 */
    protected boolean adLoaded = false;
    
    /** 已开始请求广告 */
    protected boolean started = false;
    
    /**
    * @param ctx Activity
    * @param layout ViewGroup
    */
    public AdBase(Activity ctx, ViewGroup layout)
    {
        activity = ctx;
        container = layout;
    }
    
    /** 请求广告并放进容器 */
    public abstract void load();
    
    /** 从容器里拿掉广告 */
    public void release()
    {
        if (container != null)
        {
            container.removeAllViews();
        }
        currentView = null;
        adLoaded = false;
        started = false;
    }
    
    /**
    * @return 广告的状态
    */
    public AdState getState()
    {
        if (adLoaded)
        {
            return AdState.Got;
        }
        return started ? AdState.Requesting : AdState.None;
    }
}
