/*
 * Backs the account activation screen, where a user enters a name, a password and an activation
 * code. onCreate binds three edit fields, two buttons and two links, each wired to its own
 * listener object built with this activity, then prefills name and password from the stored
 * account. The listeners and the message handler read and write the activity's private fields
 * through the static getter and setter pairs. closeActivity cancels the activation task, when one
 * was assigned, before finishing.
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
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.RegActivateHandler;
import oms.mobeecommon.RegActivateSubmitListener;
import oms.mobeecommon.RegActivateTask;
import oms.mobeecommon.RegActivateToLoginListener;
import oms.mobeecommon.RegActivateToRegisterListener;
import oms.mobeecommon.RegActivateToggleListener;

public class RegActivateActivity extends Activity {

	private EditText logonNameEdit;
	private EditText passwordEdit;
	private EditText activationCodeEdit;

	private Button submitButton;
	private Button cancelButton;

	private TextView loginLink;
	private TextView backLink;
	private ProgressBar progressBar;

	/**
	 * Working values start empty, so the getters return an empty string rather than null until the
	 * matching setter is called.
	 */
	private String logonName = "";
	private String password = "";
	private String activationCode = "";

	/**
	 * Public and null until assigned by outside code; closeActivity cancels it only when set.
	 */
	public RegActivateTask activityController = null;

	/**
	 * Create onclick cancel listener.
	 */
	private View.OnClickListener cancelListener = new RegActivateToggleListener(this);

	/**
	 * Create onclick activation listener.
	 */
	private View.OnClickListener submitListener = new RegActivateSubmitListener(this);

	/**
	 * Create onclick register listener.
	 */
	private View.OnClickListener backListener = new RegActivateToRegisterListener(this);
	/**
	 * Create onclick login listener.
	 */
	private View.OnClickListener loginListener = new RegActivateToLoginListener(this);

	/**
	 * Like the listeners above, created during construction with this activity, before any view is
	 * bound.
	 */
	private Handler messageHandler = new RegActivateHandler(this);

	public static Handler getMessageHandler(RegActivateActivity outerThis) {	
		return outerThis.messageHandler;
	}
	
	public static Button getSubmitButton(RegActivateActivity outerThis) {	
		return outerThis.submitButton;
	}
	
	/**
	 * Returns the stored value so callers can assign and use it in one expression.
	 */
	public static String setLogonName(RegActivateActivity outerThis, String name) {
		outerThis.logonName = name;

		return outerThis.logonName;
	}
	
	/**
	 * Reports the logonName field and the passport read through the content resolver; setting the
	 * result does not finish the activity.
	 */
	public static void finishWithResult(RegActivateActivity outerThis, boolean aborted) 
	{
		final Intent intent = new Intent(); 
		// The flag is not consulted; the result is always reported as OK.
		if (true) 
		{
			String passport = ApkDownloader.getPassport(outerThis.getContentResolver());

			intent.putExtra("logonname",  outerThis.logonName);
			intent.putExtra("passport", passport);
			outerThis.setResult(Activity.RESULT_OK, intent);
		}
		else 
		{
			outerThis.setResult(Activity.RESULT_CANCELED, intent);
		}
	}
	
	public static ProgressBar getProgressBar(RegActivateActivity outerThis) {	
		return outerThis.progressBar;
	}
	
	public static String setPassword(RegActivateActivity outerThis, String password) {
		outerThis.password = password;
		return outerThis.password;
	}
	
	public static EditText getLogonNameEdit(RegActivateActivity outerThis) {
		return outerThis.logonNameEdit;
	}
	
	public static String setActivationCode(RegActivateActivity outerThis, String code) {
		outerThis.activationCode = code;
		return outerThis.activationCode;
	}
	
	public static EditText getPasswordEdit(RegActivateActivity outerThis) {
		return outerThis.passwordEdit;
	}
	
	public static EditText getActivationCodeEdit(RegActivateActivity outerThis) {
		return outerThis.activationCodeEdit;
	}
	
	public static void closeActivity(RegActivateActivity outerThis) {
		// cancel runs before finish, and only when a task was assigned.
		if (outerThis.activityController != null) 
		{
			outerThis.activityController.cancel();
		}
		outerThis.finish();
	}
	
	public static String getLogonName(RegActivateActivity outerThis) {	
		return outerThis.logonName;
	}
	
	public static String getPassword(RegActivateActivity outerThis) {	
		return outerThis.password;
	}

	public static String getActivationCode(RegActivateActivity outerThis) {	
		return outerThis.activationCode;
	}

	/**
	 * Create RegActivateActivity.
	 *
	 * @param savedInstanceState the saved state
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Orientation is fixed regardless of the sensor, so physically rotating the device does
		// not change the screen orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.reg_activate_activity);
		
		// We bind the controls and objects and initiate default values
		logonNameEdit = (EditText)findViewById(R.id.activate_logonname);
		logonNameEdit.setKeyListener(TextKeyListener.getInstance());
		passwordEdit = (EditText)findViewById(R.id.activate_userpassword);
		activationCodeEdit = (EditText)findViewById(R.id.repeat_userpassword);
		
		// We bind the buttons
		cancelButton = (Button)findViewById(R.id.option_button);
		// Each view gets its own listener object here, whereas the login screen routes clicks
		// through a single onClick.
		cancelButton.setOnClickListener(this.cancelListener);
		submitButton = (Button)findViewById(R.id.activate_button);
		submitButton.setOnClickListener(this.submitListener);
		loginLink = (TextView)findViewById(R.id.create_link);
		loginLink.setOnClickListener(this.loginListener);
		backLink = (TextView)findViewById(R.id.activate_back_link);
		backLink.setOnClickListener(this.backListener);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		
		// Name and password are prefilled from the account section of the config store; the
		// activation code field keeps whatever the layout defines.
		String temp = ConfigStore.queryValue(getContentResolver(), "account", "logonname");
		logonNameEdit.setText(temp);
		temp = ConfigStore.queryValue(getContentResolver(), "account", "userpassword");
		passwordEdit.setText(temp);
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
