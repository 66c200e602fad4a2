package oms.loginserver.view.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import oms.mobeecommon.AutoLoginTask;
import oms.mobeecommon.DeviceSettings;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.LoginHandler;
import oms.mobeecommon.LoginStartListener;
import oms.mobeecommon.LoginSubmitListener;
import oms.mobeecommon.LoginToggleListener;
import oms.mobeecommon.LoginWorker;
import oms.mobeecommon.ConfigStore;

public class LoginActivity extends Activity implements View.OnClickListener {
    private ProgressDialog progressDialog = null;
    public AutoLoginTask loginController = null;
    public LoginWorker serviceController = null;
    private EditText logonNameEdit;
    private EditText passwordEdit;

    private Button loginButton;
    private Button optionButton;

    private TextView registerLink;

    private TextView activateLink;
    private ProgressBar progressBar;

    private String logonName = "";
    private String password = "";

    private String accountName = "";
    private String accountPassword = "";
    private boolean tempAccount = false;
    private boolean activityCreated = false;
    private View.OnClickListener optionListener = new LoginToggleListener(this);
    private View.OnClickListener noAccountListener = new LoginStartListener(this);
    private View.OnClickListener loginListener = new LoginSubmitListener(this);
    private Handler messageHandler = new LoginHandler(this);

    public static Button getLoginButton(LoginActivity outerThis) {
        return outerThis.loginButton;
    }

    public static String setLogonName(LoginActivity outerThis, String name) {
        outerThis.logonName = name;
        return outerThis.logonName;
    }

    /**
     * Replaces any open waiting dialog with a new one showing the given message.
     */
    public static void showProgressDialog(LoginActivity outerThis, String message, DialogInterface.OnClickListener listener) {
        if (outerThis.progressDialog != null) {
            outerThis.dismissDialog();
        }
        outerThis.progressDialog = DialogToastHelper.showSimpleProgress(outerThis, message, listener);
    }

    public static void finishWithResult(LoginActivity outerThis, boolean aborted) {
        final Intent intent = new Intent();
        // The flag is not consulted; the result is always reported as OK.
        if (true) {
            String passport = DeviceSettings.getPassport(outerThis.getContentResolver());
            intent.putExtra("logonname", outerThis.logonName);
            intent.putExtra("passport", passport);
            outerThis.setResult(Activity.RESULT_OK, intent);
        } else {
            outerThis.setResult(Activity.RESULT_CANCELED, intent);
        }
    }

    public static String setPassword(LoginActivity outerThis, String password) {
        outerThis.password = password;
        return outerThis.password;
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void closeActivity(LoginActivity outerThis) {
        outerThis.releaseAndFinish();
    }

    public static ProgressBar getProgressBar(LoginActivity outerThis) {
        return outerThis.progressBar;
    }

    /**
     * Cancels the running controllers and closes the activity.
     */
    private void releaseAndFinish() {
        if (loginController != null) {
            loginController.cancel();
        }
        if (serviceController != null) {
            serviceController.cancel();
        }
        finish();
    }

    public static EditText getLogonNameEdit(LoginActivity outerThis) {
        return outerThis.logonNameEdit;
    }

    public static EditText getPasswordEdit(LoginActivity outerThis) {
        return outerThis.passwordEdit;
    }

    public static Handler getMessageHandler(LoginActivity outerThis) {
        return outerThis.messageHandler;
    }

    public static View.OnClickListener getOptionListener(LoginActivity outerThis) {
        return outerThis.optionListener;
    }

    public static String getLogonName(LoginActivity outerThis) {
        return outerThis.logonName;
    }

    public static boolean isTempAccount(LoginActivity outerThis) {
        return outerThis.tempAccount;
    }

    public static String getAccountName(LoginActivity outerThis) {
        return outerThis.accountName;
    }

    public static String getPassword(LoginActivity outerThis) {
        return outerThis.password;
    }

    public static boolean isActivityCreated(LoginActivity outerThis) {
        return outerThis.activityCreated;
    }

    public static void hideDialog(LoginActivity outerThis) {
        outerThis.dismissDialog();
    }

    public static View.OnClickListener getLoginListener(LoginActivity outerThis) {
        return outerThis.loginListener;
    }

    /**
     * Fills the fields from the stored account.
     */
    public final void loadAccount() {
        String temp = ConfigStore.queryValue(getContentResolver(), "account", "logonname");
        logonNameEdit.setText(temp);
        accountName = temp;
        temp = ConfigStore.queryValue(getContentResolver(), "account", "userpassword");
        passwordEdit.setText(temp);
        accountPassword = temp;
        tempAccount = false;
        temp = ConfigStore.queryValue(getContentResolver(), "account", "is_temp");
        if ((temp != null) && ("1".equals(temp))) {
            tempAccount = true;
            logonNameEdit.setText(this.getResources().getString(R.string.temp_account_tip));
        }
    }

    /**
     * Click on button event.
     *
     * @param view the clicked view
     */
    @Override
    public void onClick(View view) {
        if (view == this.loginButton) {
            this.loginListener.onClick(null);
        } else if (view == this.optionButton) {
            this.optionListener.onClick(null);
        } else if (view == this.registerLink) {
            startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            releaseAndFinish();
        } else if (view == this.activateLink) {
            startActivity(new Intent(getApplicationContext(), RegActivateActivity.class));
            releaseAndFinish();
        }
    }

    /**
     * Create login activity.
     *
     * @param savedInstanceState the saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        this.activityCreated = true;

        // We bind the controls and objects
        this.logonNameEdit = (EditText) findViewById(R.id.logonname);
        this.logonNameEdit.setKeyListener(TextKeyListener.getInstance());
        this.passwordEdit = (EditText) findViewById(R.id.userpassword);

        // We bind the buttons
        this.loginButton = (Button) findViewById(R.id.login_button);
        this.loginButton.setOnClickListener(this);
        this.optionButton = (Button) findViewById(R.id.option_button);
        this.optionButton.setOnClickListener(this);
        this.registerLink = (TextView) findViewById(R.id.register_link);
        this.registerLink.setOnClickListener(this);
        this.activateLink = (TextView) findViewById(R.id.activate_link);
        this.activateLink.setOnClickListener(this);
        this.progressBar = (ProgressBar) findViewById(R.id.progressbar);

        loadAccount();
        if ((this.accountName != null) && (this.accountName.length() > 0)) {

            Intent starter = getIntent();
            if (starter != null && starter.getBooleanExtra("autologin", false) && (this.accountName != null) && (this.accountName.length() > 0) && (accountPassword != null) && (accountPassword.length() > 0)) {
                this.loginListener.onClick(null);
            }
        } else {
            this.noAccountListener.onClick(null);
            this.passwordEdit.setHint("");
        }
    }

    /**
     * Login activity on destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.activityCreated = false;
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
