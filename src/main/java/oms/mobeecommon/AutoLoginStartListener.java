/*
 * Starts the background login worker for the auto-login screen and locks the form until
 * AutoLoginHandler gets the result.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.AutoLoginActivity;
import oms.mspaces.R;

public final class AutoLoginStartListener implements View.OnClickListener {

    final AutoLoginActivity activity;

    public AutoLoginStartListener(AutoLoginActivity activity) {
        super();
        this.activity = activity;
    }

	public void onClick(View v) {
     	// The worker is kept on the activity so the progress dialog and toggle listeners can
     	// cancel it; its messages go to the activity's handler.
     	activity.loginWorker = new LoginWorker(activity.getApplicationContext(),
     			AutoLoginActivity.getMessageHandler(activity));
     	DataConnectionManager.getInstance().dispatch(activity.loginWorker);
     	
     	AutoLoginActivity.getLoginButton(activity).setEnabled(false);
     	AutoLoginActivity.getLogonNameEdit(activity).setEnabled(false);
     	AutoLoginActivity.getPassportEdit(activity).setEnabled(false);
		
     	// The progress dialog's button is wired to AutoLoginRetryDialogListener, which cancels and
     	// closes.
     	AutoLoginActivity.showProgress(activity, activity.getResources().getString(R.string.toast_login), new AutoLoginRetryDialogListener(this));
	}

   
	
}
