/*
 * Ends the set-password screen's busy state when a task's completion message arrives, then shows
 * the outcome.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import oms.loginserver.view.account.SetPasswordActivity;
import oms.mspaces.R;

public final class SetPasswordHandler extends Handler {
	
	final SetPasswordActivity activity;
	
	public SetPasswordHandler(SetPasswordActivity activity) {
	   this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (null == msg) 
			return;
		
		// Only message code 980 is handled.
		switch (msg.what) {
		case 980:
		    SetPasswordActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
		    SetPasswordActivity.getConfirmButton(activity).setEnabled(true);
		    SetPasswordActivity.getNewPasswordEdit(activity).setEnabled(true);
		    // Errors from any AbstractTask show their message, but the success dialog, whose
		    // button closes the screen, appears only for a SetPasswordTask.
		    AbstractTask spt = (AbstractTask)msg.obj;
		    if (spt != null) {
		        if (0 != spt.getErrorCode())
                    DialogToastHelper.showMessageDialog(activity, spt.getErrorMessage(), null);
		        else {
		        	if (spt instanceof SetPasswordTask)
                        DialogToastHelper.showUntitledDialog(activity, activity.getResources().getString(R.string.password_set_successful), new SetPasswordDialogListener(this));		        		
		        }		        	
		    }
		    break;
		}
	}
}
