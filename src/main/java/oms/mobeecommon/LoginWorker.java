package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import oms.mspaces.R;
import oms.uclientcommon.helper.FunctionEntryHelper;

/**
 * Creates the device ("temp") account, named after the SIM's IMSI (or the
 * phone's IMEI), with a generated password; AutoLoginTask logs it on next.
 */
public final class LoginWorker extends AbstractTask {

	String userName = "";
	String password = "";
	String status = "";
	String message = "";

	private AbstractHttpHandler responseHandler = new LoginWorkerCallback(this);

	public LoginWorker(Context c, Handler h) {
		super(c, h);
	}

	@Override
	public final void doWork() {
		try {
			TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			userName = mgr.getSubscriberId();
			if (null == userName || userName.length() <= 0)
				userName = mgr.getDeviceId();
		} catch (Exception e) {
			Log.e("LoginWorker", "Exception ", e);
		}
		// no SIM and no phone id: an id of its own
		if (null == userName || userName.length() <= 0)
			userName = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
		password = ResultForwarder.md5Hex(userName + System.currentTimeMillis()).substring(0, 8);

		String regentry = DownloadServiceWrapper.getFunctionEntry(context
				.getContentResolver(), FunctionEntryHelper.KEY_AR_REGISTER, FunctionEntryHelper.DEF_AR_REGISTER);
		// the name and password go in the body, not in the URL
		byte[] body = ("user=" + CacheFile.urlEncode(userName) + "&pwd="
				+ CacheFile.urlEncode(password)).getBytes();
		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			NetworkManager2.getInstance(context).sendRequest("POST", regentry,
					headers, body, responseHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			setError(-100, context.getString(R.string.task_failed));
			postResult();
		}
	}

}
