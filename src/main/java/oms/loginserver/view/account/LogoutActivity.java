/*
 * Shows a wait dialog while a logout task runs: onCreate builds a task with this activity and its
 * handler, dispatches it through the shared data connection manager, and then opens the dialog
 * that hideDialog closes.
 */
package oms.loginserver.view.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import oms.loginserver.R;
import oms.mobeecommon.DataConnectionManager;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.LogoutHandler;
import oms.mobeecommon.LogoutTask;

public class LogoutActivity extends Activity {
    private ProgressDialog progressDialog = null;
    private Handler messageHandler = new LogoutHandler(this);

    /**
     * Null-safe, so hideDialog may be called when no dialog exists or more than once; clearing the
     * field makes the second call a no-op.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Closes the waiting dialog box.
     */
    public static void hideDialog(LogoutActivity obj) {
        obj.dismissDialog();
    }

    /**
     * Create logout activity.
     *
     * @param savedInstanceState the saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        LogoutTask task = new LogoutTask(this, messageHandler);
        DataConnectionManager.getInstance().dispatch(task);
        if (progressDialog != null) {
            this.dismissDialog();
        }
        progressDialog = DialogToastHelper.showSimpleProgress(this, this.getResources().getString(R.string.please_wait), null);
    }


}
