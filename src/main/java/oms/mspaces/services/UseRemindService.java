/*
 * Keeps a UseRemind receiver registered for screen-on broadcasts on the application context while
 * this started, unbindable service runs, and unregisters it when the service is destroyed.
 */
package oms.mspaces.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import oms.mspaces.receiver.UseRemind;

public class UseRemindService extends Service {
	private BroadcastReceiver receiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			Log.d("UseRemindService", "[- unregister UseRmind receiver]");
		}
		
		Log.d("UseRemindService", "[- onDestroy]");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		if (receiver == null) { // started again while running: the receiver is there already
			receiver = new UseRemind();
			// Screen-on broadcasts reach only receivers registered at run time. onDestroy
			// unregisters through this same application context.
			getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
			Log.d("UseRemindService", "[+ register UseRmind receiver]");
		}
	}

}
