// Stand-in for OPhone's android.net.NetworkConnectivityListener (used by
// OpenDataConnection3): watches the platform's connectivity broadcast, keeps the
// last NetworkInfo and sends each registered handler its message.
package android.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class NetworkConnectivityListener {
    private final Map<Handler, Integer> handlers = new HashMap<Handler, Integer>();
    private Context context;
    private NetworkInfo networkInfo;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            synchronized (handlers) {
                for (Map.Entry<Handler, Integer> e : handlers.entrySet()) {
                    e.getKey().sendEmptyMessage(e.getValue());
                }
            }
        }
    };

    public void registerHandler(Handler target, int what) {
        synchronized (handlers) { handlers.put(target, what); }
    }

    public void unregisterHandler(Handler target) {
        synchronized (handlers) { handlers.remove(target); }
    }

    public void startListening(Context ctx) {
        if (context == null) {
            context = ctx;
            ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void stopListening() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
