package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
* [简要描述]: AdMob广告。本版本没有带AdMob的SDK，所以不出广告。 <BR>
*/
public final class AdMobBanner extends AdBase
{
    /**
    * @param ctx Activity
    * @param container ViewGroup
    */
    public AdMobBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
    }
    
    @Override
    public final void load()
    {
        Log.d("AdAdMob", "no AdMob SDK in this build, no ad");
    }
}
