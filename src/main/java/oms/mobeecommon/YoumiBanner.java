package oms.mobeecommon;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

/**
* [简要描述]: 有米广告。本版本没有带有米的SDK，所以不出广告。 <BR>
*/
public final class YoumiBanner extends AdBase
{
    /**
    * @param ctx Activity
    * @param container ViewGroup
    */
    public YoumiBanner(Activity ctx, ViewGroup container)
    {
        super(ctx, container);
    }
    
    @Override
    public final void load()
    {
        Log.d("AdYoumi", "no Youmi SDK in this build, no ad");
    }
}
