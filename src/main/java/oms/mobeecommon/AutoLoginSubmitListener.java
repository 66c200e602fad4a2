/*
 * Validates the typed account and password on the auto-login screen. When both are present, it
 * dispatches an AutoLoginTask and disables the form until AutoLoginHandler re-enables it.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.AutoLoginActivity;
import oms.mspaces.R;

public final class AutoLoginSubmitListener implements View.OnClickListener {

    private AutoLoginActivity activity;

    public AutoLoginSubmitListener(AutoLoginActivity activity) {
        super();
        this.activity = activity;
    }

	public void onClick(View v) {
    	// The name is trimmed but the password is kept as typed, so spaces count toward a
    	// password.
    	AutoLoginActivity.setResultLogonName(activity, AutoLoginActivity.getLogonNameEdit(activity).getText().toString().trim());
    	AutoLoginActivity.setResultPassport(activity, AutoLoginActivity.getPassportEdit(activity).getText().toString());
    	
     	if (AutoLoginActivity.getResultLogonName(activity) == null || AutoLoginActivity.getResultLogonName(activity).length() <= 0) {
     		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_empty_account), null);
     	} else {
     		// When the field shows the temp-account placeholder text and the screen is in temp
     		// mode, the real stored name is sent instead.
     		if (AutoLoginActivity.getResultLogonName(activity).equals(activity.getResources().getString(R.string.text_temp_account_name)) &&
     			AutoLoginActivity.getTempFlag(activity)) {
     			AutoLoginActivity.setResultLogonName(activity, AutoLoginActivity.getStoredLogonName(activity));
     		}
     		
     		boolean tmpAccountFlag = AutoLoginActivity.getTempFlag(activity);
     		// The temp flag survives only if the sent name matches the stored one: stored "u1"
     		// plus placeholder text keeps it true, typing "u2" turns it false, and with no stored
     		// name the flag is kept as is.
     		if (AutoLoginActivity.getStoredLogonName(activity) != null && !AutoLoginActivity.getStoredLogonName(activity).equals(AutoLoginActivity.getResultLogonName(activity))) {
     			tmpAccountFlag = false;
     		}
     		
         	if (AutoLoginActivity.getResultPassport(activity) == null || AutoLoginActivity.getResultPassport(activity).length() <= 0) {
         		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_wrong_password), null);
         	} else {
             	// Stored on the activity so the toggle and progress dialog listeners can cancel
             	// it.
             	activity.loginTask = new AutoLoginTask(activity.getApplicationContext(),
             			AutoLoginActivity.getMessageHandler(activity), AutoLoginActivity.getResultLogonName(activity), AutoLoginActivity.getResultPassport(activity), tmpAccountFlag);
             	DataConnectionManager.getInstance().dispatch(activity.loginTask);
             	
             	AutoLoginActivity.getLoginButton(activity).setEnabled(false);
             	AutoLoginActivity.getLogonNameEdit(activity).setEnabled(false);
             	AutoLoginActivity.getPassportEdit(activity).setEnabled(false);
         	}
     	}
	}

}
