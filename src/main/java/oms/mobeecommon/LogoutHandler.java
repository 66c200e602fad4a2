/*
 * On a task result for the logout screen, waits one second, hides the dialog and finishes the
 * activity, whatever the task outcome.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.loginserver.view.account.LogoutActivity;

public final class LogoutHandler extends Handler {
	
	private LogoutActivity activity;

    public LogoutHandler(LogoutActivity activity) {
        super();
        this.activity = activity;
    }

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (msg != null) {
			switch (msg.what) {
	        case 980: // task result
	        	synchronized(this){
	            	try {
	               	 // Blocks the handler's thread for one second while holding this handler's
	               	 // lock; an interrupt is only logged and the close goes ahead.
	               	 Thread.sleep(1000L);
	               } catch (Exception ex) {
	               	 Log.e("LogoutActivity[Login]", "wait error!");
	               }        	
	        	}
	        	LogoutActivity.hideDialog(activity);
	        	activity.finish();
	            break;
            default:
                break;
	        }
		}
      }

}
