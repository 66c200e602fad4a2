/*
 * Trims the new password. A non-empty value starts a SetPasswordTask through
 * DataConnectionManager, stored as activityController so the cancel listener can stop it, and
 * locks the form; a blank value shows a message instead.
 */
package oms.mobeecommon;

import android.view.View;

import oms.loginserver.view.account.SetPasswordActivity;
import oms.mspaces.R;

public final class SetPasswordSaveListener implements View.OnClickListener {
	
	private SetPasswordActivity activity;
	public SetPasswordSaveListener(SetPasswordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		SetPasswordActivity.setPassword(activity, SetPasswordActivity.getNewPasswordEdit(activity).getText().toString().trim());
		if (SetPasswordActivity.getPassword(activity) != null && 
			SetPasswordActivity.getPassword(activity).length() > 0) {
			activity.activityController = new SetPasswordTask(activity.getApplicationContext(), SetPasswordActivity.getMessageHandler(activity), null, SetPasswordActivity.getPassword(activity));
		    DataConnectionManager.getInstance().dispatch(activity.activityController);
		    // The form stays disabled until SetPasswordHandler receives the completion message.
		    SetPasswordActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
		    SetPasswordActivity.getConfirmButton(activity).setEnabled(false);
		    SetPasswordActivity.getNewPasswordEdit(activity).setEnabled(false);
		} else {
        	DialogToastHelper.showMessageDialog(activity, activity.getResources().getString(R.string.set_password_cannot_be_blank), null);			
		}		
	}
}
