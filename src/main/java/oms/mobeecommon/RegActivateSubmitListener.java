/*
 * Validates account, password and activation code on the activation screen. When all three are
 * present, it dispatches a RegActivateTask and locks the form until RegActivateHandler reports
 * back.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.RegActivateActivity;
import oms.mspaces.R;

public final class RegActivateSubmitListener implements View.OnClickListener {
	
	private RegActivateActivity activity;

	public RegActivateSubmitListener(RegActivateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
    	// Only the account name is trimmed; password and code are used exactly as typed.
    	RegActivateActivity.setLogonName(activity, RegActivateActivity.getLogonNameEdit(activity).getText().toString().trim());
    	RegActivateActivity.setPassword(activity, RegActivateActivity.getPasswordEdit(activity).getText().toString());
    	RegActivateActivity.setActivationCode(activity, RegActivateActivity.getActivationCodeEdit(activity).getText().toString());
     	
     	// Fields are checked in the order name, password, code, and only the first empty one is
     	// reported; an empty name with an empty code shows only the account error.
     	if (RegActivateActivity.getLogonName(activity) == null || RegActivateActivity.getLogonName(activity).length() <= 0) {
     		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_empty_account), null);
     	} else {
         	if (RegActivateActivity.getPassword(activity) == null || RegActivateActivity.getPassword(activity).length() <= 0) {
         		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_wrong_password), null);
         	} else {
             	if (RegActivateActivity.getActivationCode(activity) == null || RegActivateActivity.getActivationCode(activity).length() <= 0) {
             		DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.err_wrong_confirm1), null);
             	} else {
                 	// Kept in activityController so RegActivateToggleListener can cancel the
                 	// request.
                 	activity.activityController = new RegActivateTask(activity.getApplicationContext(),
                 			RegActivateActivity.getMessageHandler(activity), RegActivateActivity.getLogonName(activity), RegActivateActivity.getPassword(activity), RegActivateActivity.getActivationCode(activity));
                 	DataConnectionManager.getInstance().dispatch(activity.activityController);
                 	
                 	// The submit button and all three edits stay disabled until the handler
                 	// receives the task result.
                 	RegActivateActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
                 	RegActivateActivity.getSubmitButton(activity).setEnabled(false);
                 	RegActivateActivity.getLogonNameEdit(activity).setEnabled(false);
                 	RegActivateActivity.getPasswordEdit(activity).setEnabled(false);
                 	RegActivateActivity.getActivationCodeEdit(activity).setEnabled(false);
             	}
         	}
     	}
	}

}
