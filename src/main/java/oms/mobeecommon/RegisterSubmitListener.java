/*
 * Validates the new account name and password on the registration screen and reports the first
 * rule broken. When all rules hold, it dispatches a RegisterTask and locks the form until the
 * result arrives.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.RegisterActivity;
import oms.mspaces.R;

public final class RegisterSubmitListener implements View.OnClickListener {

    private RegisterActivity activity;

    public RegisterSubmitListener(RegisterActivity activity) {
        this.activity = activity;
    }

	public void onClick(View v) {
    	// The name is trimmed before the length checks; the password is not, so its spaces count.
    	RegisterActivity.setLogonName(activity, RegisterActivity.getLogonNameEdit(activity).getText().toString().trim());
    	RegisterActivity.setPassword(activity, RegisterActivity.getPasswordEdit(activity).getText().toString());
    	
     	// 检查ID, 密码
     	if (RegisterActivity.getLogonName(activity) == null || RegisterActivity.getLogonName(activity).length() <= 0) {
     		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_empty_account), null);
     	} else {
     		//check len
     		if (RegisterActivity.getLogonName(activity).length() < 3) {
     			DialogToastHelper.showMessageDialog(activity, activity.getString(R.string.err_toofew_account), null);
     			RegisterActivity.getLogonNameEdit(activity).setText("");
     		} else if(RegisterActivity.getLogonName(activity).length() > 32){
     			DialogToastHelper.showMessageDialog(activity, activity.getString(R.string.err_toomany_account), null);
         		RegisterActivity.getLogonNameEdit(activity).setText("");
     		} else {
    	     	if (RegisterActivity.getPassword(activity) == null || RegisterActivity.getPassword(activity).length() <= 0) {
    	     		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_wrong_password), null);
    	     	} else {
    	         	// Passwords must be 3 to 16 characters; a 17-character password shows the
    	         	// too-many message and clears only the password field, leaving the name in
    	         	// place.
    	         	if(RegisterActivity.getPassword(activity).length() < 3){
    	         		DialogToastHelper.showMessageDialog(activity, activity.getString(R.string.err_toofew_pwd), null);
    	         		RegisterActivity.getPasswordEdit(activity).setText("");
    	         	} else if(RegisterActivity.getPassword(activity).length() > 16){
    	         		DialogToastHelper.showMessageDialog(activity, activity.getString(R.string.err_toomany_pwd), null);
    	         		RegisterActivity.getPasswordEdit(activity).setText("");
    	         	} else {
    	         		// Stored on the activity as the current request; its result messages go to
    	         		// the activity's handler.
    	         		activity.activityController = new RegisterTask(activity.getApplicationContext(),
    	         				RegisterActivity.getMessageHandler(activity), RegisterActivity.getLogonName(activity), RegisterActivity.getPassword(activity));
    	         		DataConnectionManager.getInstance().dispatch(activity.activityController);
                     	
                     	// Progress is shown and all inputs are disabled until the registration
                     	// result message arrives.
                     	RegisterActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                     	RegisterActivity.getSubmitButton(activity).setEnabled(false);
                     	RegisterActivity.getLogonNameEdit(activity).setEnabled(false);
                     	RegisterActivity.getPasswordEdit(activity).setEnabled(false);	
    	         	}  
    	     	}
     		}
     	}
	}
	
}
