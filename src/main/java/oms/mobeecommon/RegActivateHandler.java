/*
 * Handles the activation task result for the activation screen: it hides progress and unlocks the
 * submit button and three inputs. It then shows a registration error, or on success returns
 * success, opens the login screen with auto-login requested, and closes itself.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.RegActivateActivity;
import oms.mspaces.R;

public final class RegActivateHandler extends Handler {
	
	private RegActivateActivity activity;

	public RegActivateHandler(RegActivateActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg != null) {
			switch (msg.what) {
	        case 980: // task result
	        	RegActivateActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
	        	RegActivateActivity.getSubmitButton(activity).setEnabled(true);
	        	RegActivateActivity.getLogonNameEdit(activity).setEnabled(true);
	        	RegActivateActivity.getPasswordEdit(activity).setEnabled(true);
	        	RegActivateActivity.getActivationCodeEdit(activity).setEnabled(true);
	        	
	     	  	// The cast expects only RegActivateTask results to reach this handler.
	     	  	final RegActivateTask task = (RegActivateTask)msg.obj;
	        	if (null != task) {
	        		if (0 != task.getErrorCode()){
	        			// The message is the register error string, a space, then the task's own
	        			// message.
	        			DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_register) + " " + task.getErrorMessage(), null);
	        		} else {
	        			RegActivateActivity.finishWithResult(activity, true);
	        			Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
	        			// The login screen is opened with the autologin extra set, before this
	        			// screen closes.
	        			intent.putExtra("autologin", true);
	        			activity.startActivity(intent);
	      	        	RegActivateActivity.closeActivity(activity);
	        		} 
	        	} 
	            break;
            default:
                break;
	        }
      }
  }

}
