/*
 * Handles task results for the login screen: it hides the progress bar and unlocks the form. It
 * then shows an error dialog, or returns success and closes after an AutoLoginTask. After a
 * LoginWorker, it loads the account and fires the login listener to start the login itself.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import oms.loginserver.view.account.LoginActivity;

public final class LoginHandler extends Handler {

  private LoginActivity activity;

  public LoginHandler(LoginActivity activity) {
    this.activity = activity;
  }

  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    
    // Results arriving once the activity is no longer created are dropped before views are
    // touched.
    if (!LoginActivity.isActivityCreated(this.activity)) {
        Log.d("LoginActivity", "[L] Act exit, ignore the message");
        return;
    }
    
    if (msg != null) {
      final int id = msg.what;
      switch (id) {
        case 980: // task result
        	LoginActivity.getProgressBar(this.activity).setVisibility(View.INVISIBLE);
        	LoginActivity.getLoginButton(this.activity).setEnabled(true);
          	LoginActivity.getLogonNameEdit(this.activity).setEnabled(true);
          	LoginActivity.getPasswordEdit(this.activity).setEnabled(true);
        	
     	  	// The object must be an AbstractTask; a null one only unlocks the form.
     	  	final AbstractTask task = (AbstractTask)msg.obj;
          	if (null != task) {
          		if (0 != task.getErrorCode()){
          			LoginActivity.hideDialog(this.activity);
          			DialogToastHelper.showMessageDialog(this.activity, task.getErrorMessage(), new LoginErrorDialogListener(this));
          		} else {
          			
	          		if (task instanceof AutoLoginTask) {
	          			LoginActivity.finishWithResult(this.activity, true);
	          			LoginActivity.closeActivity(this.activity);
	          		} else if (task instanceof LoginWorker){
	          			LoginActivity.hideDialog(this.activity);
	          			
	          			this.activity.loadAccount();
	          			// Called with a null view, so that listener must ignore its argument.
	          			LoginActivity.getLoginListener(this.activity).onClick(null);
	          		}
          		}
          	} 
          break;
        default:
          break;
      }
    }
  }

}
