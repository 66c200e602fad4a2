/*
 * Starts the login worker for the login screen, shows progress, and locks the form until
 * LoginHandler unlocks it with the result.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.mspaces.R;

public final class LoginStartListener implements View.OnClickListener {

  final LoginActivity activity;

  public LoginStartListener(LoginActivity activity) {
    super();
    this.activity = activity;
  }

  public void onClick(View v) {
	  
    // Kept in serviceController so the toggle listener can cancel it; results go to the activity's
    // handler.
    activity.serviceController = new LoginWorker(activity.getApplicationContext(), LoginActivity.getMessageHandler(activity));
    DataConnectionManager.getInstance().dispatch(activity.serviceController);
 
    LoginActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
    LoginActivity.getLoginButton(activity).setEnabled(false);
    LoginActivity.getLogonNameEdit(activity).setEnabled(false);
    LoginActivity.getPasswordEdit(activity).setEnabled(false);
    // The dialog's button is wired to LoginRetryDialogListener.
    LoginActivity.showProgressDialog(activity, activity.getResources().getString(R.string.toast_login), new LoginRetryDialogListener(this));
  }

}
