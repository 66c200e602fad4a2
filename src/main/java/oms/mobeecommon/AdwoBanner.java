package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
* [简要描述]: 安沃广告。本版本没有带安沃的SDK，所以不出广告。 <BR>
*/
public final class AdwoBanner extends AdBase
{
    /**
    * @param ctx Activity
    * @param container ViewGroup
    */
    public AdwoBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
    }
    
    @Override
    public final void load()
    {
        Log.d("AdAdwo", "no Adwo SDK in this build, no ad");
    }
}
