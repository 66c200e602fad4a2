/*
 * Runs the registration screen: onCreate fixes the orientation and binds the name and password
 * fields, a submit and a cancel button and two links, each wired to its own listener object built
 * with this activity. Those listeners and the message handler reach the private fields through the
 * static accessors, and closeActivity cancels any assigned registration task before finishing.
 * Unlike the activation screen, nothing is prefilled from the stored account, so both fields start
 * as the layout defines them.
 */
package oms.loginserver.view.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import oms.loginserver.R;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.RegisterActivateListener;
import oms.mobeecommon.RegisterHandler;
import oms.mobeecommon.RegisterSubmitListener;
import oms.mobeecommon.RegisterSubmitListener2;
import oms.mobeecommon.RegisterTask;
import oms.mobeecommon.RegisterToLoginListener;

public class RegisterActivity extends Activity {

	private EditText logonNameEdit;
	private EditText passwordEdit;

	private Button submitButton;
	private Button cancelButton;

	private TextView loginLink;
	private TextView backLink;
	private ProgressBar progressBar;

	/**
	 * Empty by default, so the getters return an empty string until a setter runs.
	 */
	private String logonName = "";
	private String password = "";

	/**
	 * Public and null until set elsewhere; closeActivity cancels it only when present.
	 */
	public RegisterTask activityController = null;

	/**
	 * All four listeners and the handler are created during construction with this activity,
	 * before onCreate binds the views they act on.
	 */
	private View.OnClickListener submitListener = new RegisterSubmitListener(this);
	private View.OnClickListener loginLinkListener = new RegisterToLoginListener(this);
	private View.OnClickListener cancelListener = new RegisterSubmitListener2(this);
	private View.OnClickListener backListener = new RegisterActivateListener(this);
	private Handler messageHandler = new RegisterHandler(this);

	public static String setLogonName(RegisterActivity outerThis, String name) {
		outerThis.logonName = name;
		return outerThis.logonName;
	}
	
	public static Handler getMessageHandler(RegisterActivity outerThis) {	
		return outerThis.messageHandler;
	}
	
	public static String setPassword(RegisterActivity outerThis, String password) {
		outerThis.password = password;
		return outerThis.password;
	}
	
	/**
	 * Only fills the result intent with logonName and the passport read through the content
	 * resolver; it does not finish the activity.
	 */
	public static void finishWithResult(RegisterActivity outerThis, boolean aborted) {
		final Intent intent = new Intent(); 
		// The flag is not consulted; the result is always reported as OK.
		if (true) 
		{
			String passport = ApkDownloader.getPassport(outerThis.getContentResolver());
			intent.putExtra("logonname", outerThis.logonName);
			intent.putExtra("passport", passport);
			outerThis.setResult(Activity.RESULT_OK, intent);			
		}
		else 			
		{
			outerThis.setResult(Activity.RESULT_CANCELED, intent);
		}
	}
	
	public static EditText getLogonNameEdit(RegisterActivity outerThis) {
		return outerThis.logonNameEdit;
	}
	
	public static EditText getPasswordEdit(RegisterActivity outerThis) {
		return outerThis.passwordEdit;
	}
	
	public static String getLogonName(RegisterActivity outerThis) {	
		return outerThis.logonName;
	}
	
	public static String getPassword(RegisterActivity outerThis) {	
		return outerThis.password;
	}
	
	public static Button getSubmitButton(RegisterActivity outerThis) {	
		return outerThis.submitButton;
	}
	
	public static ProgressBar getProgressBar(RegisterActivity outerThis) {	
		return outerThis.progressBar;
	}
	
	public static void closeActivity(RegisterActivity outerThis) {
		// cancel is called before finish, and only when a task was assigned.
		if (outerThis.activityController != null) 
		{
			outerThis.activityController.cancel();
		}
		outerThis.finish();
	}

	/**
	 * Create RegisterActivity.
	 *
	 * @param savedInstanceState the saved state
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// No-sensor orientation keeps the screen from turning when the device is rotated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.register_activity);
		
		logonNameEdit = (EditText)findViewById(R.id.register_logonname);
		logonNameEdit.setKeyListener(TextKeyListener.getInstance());
		passwordEdit = (EditText)findViewById(R.id.register_userpassword);
		
		submitButton = (Button)findViewById(R.id.create_button);
		submitButton.setOnClickListener(this.submitListener);
		cancelButton = (Button)findViewById(R.id.option_button);
		cancelButton.setOnClickListener(this.cancelListener);
		loginLink = (TextView)findViewById(R.id.login_link);
		loginLink.setOnClickListener(this.loginLinkListener);
		backLink = (TextView)findViewById(R.id.back_link);
		backLink.setOnClickListener(this.backListener);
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
