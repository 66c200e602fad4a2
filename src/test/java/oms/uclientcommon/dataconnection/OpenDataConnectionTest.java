package oms.uclientcommon.dataconnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The OPhone data connections, opened when Wi-Fi isn't connected. */
@RunWith(RobolectricTestRunner.class)
public class OpenDataConnectionTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Keeps the last open result. */
    private static final class Result extends OpenDataConnectionIfc.Callback {
        Integer open;

        @Override
        public void openDataConnectionEnd(int result, String statInfo) {
            open = result;
        }
    }

    /** The platform starts the network feature request and leaves it pending. */
    @Implements(ConnectivityManager.class)
    public static class PendingFeature extends ShadowConnectivityManager {
        @Implementation
        protected int startUsingNetworkFeature(int networkType, String feature) {
            return 1;
        }
    }

    @Test
    public void opensOnDeviceWithoutWifi() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Result three = new Result();
        new OpenDataConnection3(ctx, three, null).openDataConnection();
        assertEquals(Integer.valueOf(-1), three.open); // Robolectric's platform refuses the request
        Result two = new Result();
        new OpenDataConnection2(ctx, two).openDataConnection();
        assertEquals(Integer.valueOf(0), two.open);
    }

    @Test
    @Config(shadows = PendingFeature.class)
    public void pendingRequestWithoutConnectedStateFails() {
        Result result = new Result();
        new OpenDataConnection3(ctx, result, null).openDataConnection();
        assertEquals(Integer.valueOf(-1), result.open);
    }
}
