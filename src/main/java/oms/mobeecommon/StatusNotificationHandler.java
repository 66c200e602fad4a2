/*
 * Cancels, on its owner, the notification whose id is the what value of each message it receives.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class StatusNotificationHandler extends Handler {
	private StatusNotification owner = null;
	
	StatusNotificationHandler( StatusNotification owner )
    {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        Log.d("StatusNotification", "handleMessage:MSG_CLEAR");
        owner.cancel(msg.what);
    }

}
