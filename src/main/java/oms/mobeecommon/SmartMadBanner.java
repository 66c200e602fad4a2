package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
* [简要描述]: SmartMad广告。本版本没有带SmartMad的SDK，所以不出广告。 <BR>
*/
public final class SmartMadBanner extends AdBase
{
    /**
    * @param ctx Activity
    * @param container ViewGroup
    */
    public SmartMadBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
    }
    
    @Override
    public final void load()
    {
        Log.d("AdSmartMad", "no SmartMad SDK in this build, no ad");
    }
}
