/*
 * Button listener for the auto-login progress dialog: it cancels whichever login task or worker
 * the screen has started, then closes the screen.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.loginserver.view.account.AutoLoginActivity;

final class AutoLoginRetryDialogListener implements android.content.DialogInterface.OnClickListener {

    private AutoLoginStartListener owner;
	
	AutoLoginRetryDialogListener(AutoLoginStartListener listener) {
		super();
		this.owner = listener;
	}

    public void onClick(DialogInterface dialog, int which) {
		// cancel thread
    	if (this.owner.activity.loginTask != null){
    		this.owner.activity.loginTask.cancel();
    	}
    	if(owner.activity.loginWorker != null){
    		owner.activity.loginWorker.cancel();
    	}
		AutoLoginActivity.closeActivity(this.owner.activity);
    }

}
