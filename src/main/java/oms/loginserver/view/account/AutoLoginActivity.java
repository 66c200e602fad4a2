/*
 * Login screen that fills in the stored account and can log in automatically. onCreate binds the
 * views, sends their clicks through onClick to listener objects made in the constructor, and loads
 * the stored logon name and password from the account config group. Static methods that take the
 * activity expose its fields and views to other classes, such as the result logon name, the
 * progress dialog and the alive flag. finishWithResult puts the logon name and passport into the
 * result extras, and releaseAndFinish cancels any running task and worker before finishing.
 */
package oms.loginserver.view.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.TextKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import oms.loginserver.R;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.AutoLoginHandler;
import oms.mobeecommon.AutoLoginKeyListener;
import oms.mobeecommon.AutoLoginStartListener;
import oms.mobeecommon.AutoLoginSubmitListener;
import oms.mobeecommon.AutoLoginToggleListener;
import oms.mobeecommon.AutoLoginTask;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.LoginWorker;

public class AutoLoginActivity extends Activity implements android.view.View.OnClickListener {
    
    private ProgressDialog progressDialog = null;
    private EditText logonNameEdit;
    private EditText passportEdit;
    private Button loginButton;
    private Button cancelButton;
    private TextView registerText;
    private TextView activateText;
    /**
     * Public and possibly null. releaseAndFinish cancels each of these only when it is set.
     */
    public AutoLoginTask loginTask = null;
    public LoginWorker loginWorker = null;
    private String resultLogonName = "";
    private String resultPassport = "";
    private String storedLogonName = "";
    private String storedPassword = "";
    private boolean isTempAccount = false;
    /**
     * True from onCreate until onDestroy, and read through isAlive(activity).
     */
    private boolean isAlive = false;
    private android.view.View.OnClickListener cancelClickListener;
    private android.view.View.OnClickListener setupClickListener;
    private android.view.View.OnClickListener loginClickListener;
    private Handler messageHandler;
    
    /**
     * Each listener and the handler get this activity when it is constructed, so they exist before
     * onCreate binds the views.
     */
    public AutoLoginActivity() {
        cancelClickListener = new AutoLoginToggleListener(this);
        setupClickListener = new AutoLoginStartListener(this);
        loginClickListener = new AutoLoginSubmitListener(this);
        messageHandler = new AutoLoginHandler(this);
    }

    public static String setResultLogonName(AutoLoginActivity autologinactivity, String s) {
        autologinactivity.resultLogonName = s;
        return s;
    }

    public static void dismissProgressAndHide(AutoLoginActivity autologinactivity) {
        autologinactivity.dismissProgress();
    }

    /**
     * Any existing dialog is dismissed first, so at most one is held. The new one gets a key
     * listener bound to this activity.
     */
    public static void showProgress(AutoLoginActivity autologinactivity, String s, android.content.DialogInterface.OnClickListener onclicklistener) {
        if(autologinactivity.progressDialog != null)
            autologinactivity.dismissProgress();
        autologinactivity.progressDialog = DialogToastHelper.showProgress(autologinactivity, s, onclicklistener, new AutoLoginKeyListener(autologinactivity));
    }

    public static void finishWithResult(AutoLoginActivity autologinactivity, boolean flag) {
        Intent intent = new Intent();
        // The result is always reported as successful, whatever the flag says.
        if(true) {
            // The passport comes from ApkDownloader.getPassport, not from resultPassport. This
            // method sets the result but does not finish the activity.
            String s = ApkDownloader.getPassport(autologinactivity.getContentResolver());
            intent.putExtra("logonname", autologinactivity.resultLogonName);
            intent.putExtra("passport", s);
            autologinactivity.setResult(RESULT_OK, intent);
        } else {
            autologinactivity.setResult(RESULT_CANCELED, intent);
        }
    }

    public static String setResultPassport(AutoLoginActivity autologinactivity, String s) {
        autologinactivity.resultPassport = s;
        return s;
    }

    /**
     * The dialog is hidden, then dismissed. Setting the field to null makes later calls skip a
     * dialog that is already closed.
     */
    private void dismissProgress() {
        if(progressDialog != null)
        {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void closeActivity(AutoLoginActivity autologinactivity) {
        autologinactivity.releaseAndFinish();
    }

    public static Button getLoginButton(AutoLoginActivity autologinactivity) {
        return autologinactivity.loginButton;
    }

    /**
     * Cancels whichever of loginTask and loginWorker is set, then finishes.
     */
    private void releaseAndFinish() {
        if(loginTask != null)
            loginTask.cancel();
        if(loginWorker != null)
            loginWorker.cancel();
        finish();
    }

    public static EditText getLogonNameEdit(AutoLoginActivity autologinactivity) {
        return autologinactivity.logonNameEdit;
    }

    public static EditText getPassportEdit(AutoLoginActivity autologinactivity) {
        return autologinactivity.passportEdit;
    }

    public static Handler getMessageHandler(AutoLoginActivity autologinactivity) {
        return autologinactivity.messageHandler;
    }

    public static String getResultLogonName(AutoLoginActivity autologinactivity) {
        return autologinactivity.resultLogonName;
    }

    public static boolean getTempFlag(AutoLoginActivity autologinactivity) {
        return autologinactivity.isTempAccount;
    }

    public static String getStoredLogonName(AutoLoginActivity autologinactivity) {
        return autologinactivity.storedLogonName;
    }

    public static String getResultPassport(AutoLoginActivity autologinactivity) {
        return autologinactivity.resultPassport;
    }

    public static boolean isAlive(AutoLoginActivity autologinactivity) {
        return autologinactivity.isAlive;
    }

    public static android.view.View.OnClickListener getLoginClickListener(AutoLoginActivity autologinactivity) {
        return autologinactivity.loginClickListener;
    }

    /**
     * Fills in both fields and keeps the stored values for onCreate's auto-login check. For a
     * temporary account (is_temp exactly "1"), the name field shows text_temp_account_name, while
     * storedLogonName keeps the stored name.
     */
    public final void loadAccountInfo() {
        String s = ConfigStore.queryValue(getContentResolver(), "account", "logonname");
        logonNameEdit.setText(s);
        storedLogonName = s;
        s = ConfigStore.queryValue(getContentResolver(), "account", "userpassword");
        passportEdit.setText(s);
        storedPassword = s;
        isTempAccount = false;
        String tempFlag = ConfigStore.queryValue(getContentResolver(), "account", "is_temp");
        if(tempFlag != null && "1".equals(tempFlag)) {
            isTempAccount = true;
            String tmpname = getResources().getString(R.string.text_temp_account_name);
            logonNameEdit.setText(tmpname);
        }
    }

    /**
     * Login and cancel clicks go to their listeners with a null view. The register and activate
     * links open their screen and close this one.
     */
    public void onClick(View view) {
        if(view == loginButton)
            loginClickListener.onClick(null);
        else
        if(view == cancelButton)
            cancelClickListener.onClick(null);
        else
        if(view == registerText) {
            Intent intent = new android.content.Intent(getApplicationContext(), RegisterActivity.class);
            startActivity(intent);
            releaseAndFinish();
        } else
        if(view == activateText) {
            Intent intent = new android.content.Intent(getApplicationContext(), RegActivateActivity.class);
            startActivity(intent);
            releaseAndFinish();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isAlive = true;
        setContentView(R.layout.login_activity);
        Intent intent = getIntent();
        logonNameEdit = (EditText) findViewById(R.id.logonname);
        logonNameEdit.setKeyListener(TextKeyListener.getInstance());
        passportEdit = (EditText) findViewById(R.id.userpassword);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.option_button);
        cancelButton.setOnClickListener(this);
        registerText = (TextView) findViewById(R.id.register_link);
        registerText.setOnClickListener(this);
        activateText = (TextView) findViewById(R.id.activate_link);
        activateText.setOnClickListener(this);
        loadAccountInfo();
        // With a stored name and no reregister extra, the login listener runs at once only when
        // the autologin extra is set and a stored password exists; otherwise the form waits for
        // input. With no stored name, or with reregister set, the setup listener runs and the
        // password hint is cleared. For example, RedirectActivity sending reregister true always
        // takes the setup branch.
        if(storedLogonName != null && storedLogonName.length() > 0 && !intent.getBooleanExtra("reregister", false)) {
        	if(intent != null && intent.getBooleanExtra("autologin", false) &&
    			storedLogonName != null && storedLogonName.length() > 0 &&
    			storedPassword != null && storedPassword.length() > 0) {
        		loginClickListener.onClick(null);
        	}
        } else {
            setupClickListener.onClick(null);
            passportEdit.setHint("");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // After this, isAlive(activity) reports false for any code still holding the activity.
        isAlive = false;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

}
