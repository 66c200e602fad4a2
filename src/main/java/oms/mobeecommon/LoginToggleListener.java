/*
 * Cancel or close control of the login screen: it cancels both the login task and the worker, then
 * closes the screen or unlocks the form.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.LoginActivity;

public final class LoginToggleListener implements View.OnClickListener {

  private LoginActivity activity;

  public LoginToggleListener(LoginActivity activity) {
    this.activity = activity;
  }

  public void onClick(View v) {

	// 如果正在登录，取消登录
    if (activity.loginController != null) {
    	activity.loginController.cancel();
    }
    if (activity.serviceController != null) {
    	activity.serviceController.cancel();
    }
        
    
    // Start and submit disable this button while their request runs, so an enabled button means
    // nothing is pending and the click closes; otherwise it restores the form.
    if (LoginActivity.getLoginButton(activity).isEnabled()) {
    	LoginActivity.closeActivity(activity);
    } else {
    	LoginActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
    	LoginActivity.getLoginButton(activity).setEnabled(true);
    	LoginActivity.getLogonNameEdit(activity).setEnabled(true);
    	LoginActivity.getPasswordEdit(activity).setEnabled(true);
    }
  }

}
