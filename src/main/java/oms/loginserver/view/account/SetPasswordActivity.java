/*
 * Runs the set-password screen: onCreate fixes the orientation and binds one new-password field, a
 * confirm and a cancel button wired to listener objects, and a progress bar. The listeners and the
 * message handler get the field, button, bar and password string through the static accessors, and
 * closeActivity cancels any assigned task before finishing.
 */
package oms.loginserver.view.account;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import oms.loginserver.R;
import oms.mobeecommon.SetPasswordClickListener;
import oms.mobeecommon.SetPasswordHandler;
import oms.mobeecommon.SetPasswordSaveListener;
import oms.mobeecommon.SetPasswordTask;

public class SetPasswordActivity extends Activity {

	private EditText newPasswordEdit;
	private Button confirmButton;
	private Button cancelButton;
	private ProgressBar progressBar;
	
	/**
	 * Public and null until another class assigns it; closeActivity checks for null before
	 * cancelling.
	 */
	public SetPasswordTask activityController = null;

	/**
	 * Starts empty and changes only through setPassword, which returns the new value.
	 */
	private String password = "";
	
	/**
	 * Both listeners and the handler are built with this activity during construction, before any
	 * view exists.
	 */
	private View.OnClickListener cancelListener = new SetPasswordClickListener(this);
	private View.OnClickListener confirmListener = new SetPasswordSaveListener(this);
	private Handler messageHandler = new SetPasswordHandler(this);

	public static Button getConfirmButton(SetPasswordActivity outerThis) {
		return outerThis.confirmButton;
	}

	public static String setPassword(SetPasswordActivity outerThis, String password) {
		outerThis.password = password;
		return outerThis.password;
	}

	public static void closeActivity(SetPasswordActivity outerThis) {
		if (outerThis.activityController != null) 
		{
			outerThis.activityController.cancel();
		}
		outerThis.finish();
	}
	
	public static ProgressBar getProgressBar(SetPasswordActivity outerThis) {
		return outerThis.progressBar;
	}
	
	public static EditText getNewPasswordEdit(SetPasswordActivity outerThis) {
		return outerThis.newPasswordEdit;
	}

	public static String getPassword(SetPasswordActivity outerThis) {
		return outerThis.password;
	}
	
	public static Handler getMessageHandler(SetPasswordActivity outerThis) {
		return outerThis.messageHandler;
	}

	/**
	 * Create SetPasswordActivity.
	 *
	 * @param savedInstanceState the saved state
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// No-sensor orientation keeps the screen from turning when the device is rotated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.set_password_activity);
		
		newPasswordEdit = (EditText)findViewById(R.id.newpassword);
		confirmButton = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this.confirmListener);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this.cancelListener);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
    }


	@Override
	protected void onPause() {
		super.onPause();
	}
 
	@Override
	protected void onResume() {
		super.onResume();
	}
}
