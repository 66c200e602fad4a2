/*
 * Launches the account redirect flow on start and shows its outcome. onCreate first writes the
 * app's version code and name into the version text view, then starts RedirectActivity in the
 * oms.mspaces package for a result. onActivityResult overwrites that same view with the locally
 * stored passport, the result code, and the logon name and passport from the result extras.
 */
package oms.loginserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import oms.loginserver.view.RedirectActivity;
import oms.mobeecommon.ApkDownloader;
import oms.mobeecommon.ConfigStore;
import oms.uclientcommon.helper.AccountHelper;

public class LoginServerActivity extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the request code used in onCreate are shown. userName and passport stay
		// empty when the result carries no intent or no extras.
		if (AccountHelper.ACCOUNT_REQUEST_CODE == requestCode) {
			String userName, passport;
			userName = passport = "";
			if(data != null) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					userName = bundle.getString("logonname");
					passport = bundle.getString("passport");
				}
			}
			((TextView)findViewById(R.id.version)).setText("passport" + 
					"Local" + ApkDownloader.getPassport(this.getContentResolver()) + ",resultCode: " + resultCode +
					", userName: "+ userName + ", passport:" + passport);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		// A failed package lookup is only printed, which leaves the version text unset; the
		// redirect below still starts.
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			((TextView)findViewById(R.id.version)).setText("VersionCode: " + Integer.toString(pi.versionCode) + ", VersionName: " + pi.versionName);	
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_EDIT, ConfigStore.confUri);
        // An empty confgroup is not "account", so RedirectActivity opens the account settings list
        // rather than a login screen.
        intent.putExtra("confgroup", "");
        intent.setClassName("oms.mspaces", RedirectActivity.class.getName());
		startActivityForResult(intent, AccountHelper.ACCOUNT_REQUEST_CODE);
	}
}
