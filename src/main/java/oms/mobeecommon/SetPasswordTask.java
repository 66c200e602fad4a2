package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import oms.mspaces.R;
import oms.uclientcommon.helper.FunctionEntryHelper;

/**
 * Sends the logged-on account's new password; the passport names the account.
 */
public final class SetPasswordTask extends AbstractTask {

	String password = "";

	private AbstractHttpHandler responseHandler = new SetPasswordCallback(this);

	public SetPasswordTask(Context c, Handler h, String oldPassword, String newPassword) {
		super(c, h);
		password = newPassword;
	}

	@Override
	public final void doWork() {
		String modentry = DownloadServiceWrapper.getFunctionEntry(context
				.getContentResolver(), FunctionEntryHelper.KEY_AR_MODIFYUSER, FunctionEntryHelper.DEF_AR_MODIFYUSER);
		String body = "pwd=" + CacheFile.urlEncode(password);
		String passport = ApkDownloader.getPassport(context.getContentResolver());
		if (null != passport && passport.length() > 0)
			body += "&" + passport;
		// the password and the passport go in the body, not in the URL
		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			NetworkManager2.getInstance(context).sendRequest("POST", modentry,
					headers, body.getBytes(), responseHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			setError(-100, context.getString(R.string.task_failed));
			postResult();
		}
	}

}
