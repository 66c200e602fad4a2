/*
 * Measures the default display once per process and records its shorter and longer sides in
 * pixels, independent of orientation, through a lazily created singleton.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenInfo
{
    private static ScreenInfo instance;
    public int shortSide;
    public int longSide;

    /**
     * The context is used only on the first call.
     */
    public static final ScreenInfo getInstance(Context ctx)
    {
        synchronized ( ScreenInfo.class )
        {
            if ( instance == null )
            {
                instance = new ScreenInfo(ctx);
            }
            return instance;
        }
    }

    private ScreenInfo(Context ctx)
    {
        shortSide = 320;
        longSide = 480;
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int scrWidth = display.getWidth();
        int scrHeight = display.getHeight();
        // Example: 800 wide by 480 high gives shortSide 480 and longSide 800, and the portrait 480
        // by 800 gives the same; the 320 and 480 defaults are always overwritten.
        if ( scrWidth > scrHeight )
        {
            shortSide = scrHeight;
            longSide = scrWidth;
        }
        else
        {
            shortSide = scrWidth;
            longSide = scrHeight;
        }

        Log.d("*****", "[screen]" + shortSide + "x" + longSide);
    }
}
