package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;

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
		String strURL = modentry + "?pwd=" + CacheFile.urlEncode(password);
		String passport = ApkDownloader.getPassport(context.getContentResolver());
		if (null != passport && passport.length() > 0)
			strURL += "&" + passport;
		try {
			NetworkManager2.getInstance(context).sendRequest("GET", strURL,
					null, null, responseHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
