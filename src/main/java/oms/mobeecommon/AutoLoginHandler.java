/*
 * Receives login task results for the auto-login screen and moves the screen on. A result message
 * first re-enables the inputs. It then either shows an error dialog whose button closes the
 * screen, or returns success and closes the screen. After a LoginWorker, it instead loads account
 * info and runs the login click listener, so a login attempt follows.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.loginserver.view.account.AutoLoginActivity;

public final class AutoLoginHandler extends Handler {
	
	final AutoLoginActivity activity;

    public AutoLoginHandler(AutoLoginActivity activity) {
        super();
        this.activity = activity;
    }

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
				
		// Messages that arrive after the activity is gone are dropped before any view is touched.
		if (!AutoLoginActivity.isAlive(this.activity)) {
			Log.d("LoginActivity", "[L] Act exit, ignore the message");
			return;
		}
		
		if (msg != null) {
			switch (msg.what) {
	        case 980: // task result
	        	// Inputs are re-enabled first, so the form is usable again whatever the outcome,
	        	// including a null task.
	        	AutoLoginActivity.getLoginButton(this.activity).setEnabled(true);
	         	AutoLoginActivity.getLogonNameEdit(this.activity).setEnabled(true);
	         	AutoLoginActivity.getPassportEdit(this.activity).setEnabled(true);
	         	
	     	  	final AbstractTask task = (AbstractTask)msg.obj;
	        	if (null != task) {
	        		if (0 != task.getErrorCode()){
	        			AutoLoginActivity.dismissProgressAndHide(this.activity);
	        			DialogToastHelper.showMessageDialog(this.activity, task.getErrorMessage(), new AutoLoginRetryClickListener(this));
	        		} else {

	   	        		if (task instanceof AutoLoginTask){
		   	        		AutoLoginActivity.dismissProgressAndHide(this.activity);
		   	        		
		   	        		AutoLoginActivity.finishWithResult(this.activity, true);
		   	        		AutoLoginActivity.closeActivity(this.activity);
	   	        		} else if (task instanceof LoginWorker){
	   	        			this.activity.loadAccountInfo();
	   	        			// Invoked with a null view, so the listener must not rely on its view
	   	        			// argument.
	   	        			AutoLoginActivity.getLoginClickListener(this.activity).onClick(null);
	   	        		}
	        		} 
	        	} 
	            break;
            default:
                break;
	        }
      }
		
		return;
	}

}
