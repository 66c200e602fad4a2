/*
 * Checks the typed account and password on the login screen. When both are present, it dispatches
 * an AutoLoginTask and locks the form, with the progress bar shown, until LoginHandler reports
 * back.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.LoginActivity;
import oms.mspaces.R;

public final class LoginSubmitListener implements View.OnClickListener {

  private LoginActivity activity;

  public LoginSubmitListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {
    // The name is trimmed; the password is kept as typed.
    LoginActivity.setLogonName(activity, LoginActivity.getLogonNameEdit(activity).getText().toString().trim());
    LoginActivity.setPassword(activity, LoginActivity.getPasswordEdit(activity).getText().toString());
    
 	if (LoginActivity.getLogonName(activity) == null || LoginActivity.getLogonName(activity).length() <= 0) {
 		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_empty_account), null);
 	} else {
 		// Placeholder text for the temp account, in temp mode, is replaced by the stored account
 		// name before sending.
 		if (LoginActivity.getLogonName(activity).equals(activity.getResources().getString(R.string.text_temp_account_name)) &&
 				LoginActivity.isTempAccount(activity)) {
 			LoginActivity.setLogonName(activity, LoginActivity.getAccountName(activity));
 		}
 		
 		boolean tmpAccountFlag = LoginActivity.isTempAccount(activity);
 		// Typing a name other than the stored one clears the temp flag: stored "u1" and typed "u2"
 		// gives false, while no stored name keeps the flag.
 		if (LoginActivity.getAccountName(activity) != null && !LoginActivity.getAccountName(activity).equals(LoginActivity.getLogonName(activity))) {
 			tmpAccountFlag = false;
 		}
 		
     	if (LoginActivity.getPassword(activity) == null || LoginActivity.getPassword(activity).length() <= 0) {
     		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_wrong_password), null);
     	} else {
         	// Held in loginController so LoginToggleListener can cancel it.
         	activity.loginController = new AutoLoginTask(activity.getApplicationContext(),
         			LoginActivity.getMessageHandler(activity), LoginActivity.getLogonName(activity), LoginActivity.getPassword(activity), tmpAccountFlag);
         	DataConnectionManager.getInstance().dispatch(activity.loginController);
         	
         	LoginActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
         	LoginActivity.getLoginButton(activity).setEnabled(false);
         	LoginActivity.getLogonNameEdit(activity).setEnabled(false);
         	LoginActivity.getPasswordEdit(activity).setEnabled(false);
     	}
 	}
  }

}
