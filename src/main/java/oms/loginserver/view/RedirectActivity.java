/*
 * Chooses which account screen to show and relays its result to whoever started this activity.
 * onCreate reads the confgroup and reregister extras, opens the shared data connection and starts
 * a RedirectRunnable on a new thread. redirectToAccount picks the target activity and starts it
 * for a result with the account request code. onActivityResult copies that result and finishes,
 * and onDestroy closes the connection.
 */
package oms.loginserver.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import oms.loginserver.view.account.AccountConfActivity;
import oms.loginserver.view.account.AutoLoginActivity;
import oms.loginserver.view.account.LoginActivity;
import oms.loginserver.view.account.RegActivateActivity;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.DataConnectionManager;
import oms.mobeecommon.RedirectRunnable;
import oms.uclientcommon.helper.AccountHelper;

public class RedirectActivity extends Activity {
	/**
	 * This becomes null when the extras lack "confgroup", and redirectToAccount treats null like
	 * any value other than "account".
	 */
	private String confGroup = "";
	private boolean reregister = false;
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.d("*** Login ***", "Redirect activity will be finished...");
		// Only results with the account request code are copied to this activity's own result, but
		// the activity finishes either way.
		if (AccountHelper.ACCOUNT_REQUEST_CODE == requestCode)
			setResult(resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();        
        if(null != intent) {
        	Bundle bundle = intent.getExtras();
        	if(null != bundle) {
        		confGroup = bundle.getString("confgroup");
        		reregister = bundle.getBoolean("reregister", false);
        	}
        }
        // The connection opened here is closed in onDestroy.
        DataConnectionManager.getInstance().openConnection(getApplicationContext());
        new Thread(new RedirectRunnable(this)).start();
    }
    
    @Override
	protected void onDestroy() {
		DataConnectionManager.getInstance().closeConnection();
		super.onDestroy();
	}

	public static void redirectToAccount(RedirectActivity activity) {        
		Intent intent = new Intent();

        // For the "account" group, account state 1 leads to RegActivateActivity. Otherwise, an
        // empty stored logonname or a reregister request leads to AutoLoginActivity, with
        // reregister passed on, and a stored name leads to LoginActivity with autologin set. Any
        // other group opens AccountConfActivity.
        if("account".equals(activity.confGroup)) {
			if (1 == ApkDownloader.getAccountState(activity.getContentResolver())) {
				intent.setClass(activity.getApplicationContext(), RegActivateActivity.class);
			} else {
				String logonName = ConfigStore.queryValue(activity.getContentResolver(), 
						"account", "logonname");
				if (TextUtils.isEmpty(logonName) || activity.reregister) {
				    intent.setClass(activity.getApplicationContext(), AutoLoginActivity.class);
				    if(activity.reregister)
				    	intent.putExtra("reregister", true);
				} else {
					intent.setClass(activity.getApplicationContext(), LoginActivity.class);
					intent.putExtra("autologin", true);
				}
			}
        } else {
        	intent.setClass(activity.getApplicationContext(), AccountConfActivity.class);
        }
        DataConnectionManager.getInstance().checkFetchTime(activity.getApplicationContext());
		activity.startActivityForResult(intent, AccountHelper.ACCOUNT_REQUEST_CODE);
	}
}
