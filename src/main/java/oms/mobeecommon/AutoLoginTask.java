package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import oms.mspaces.R;
import oms.uclientcommon.helper.FunctionEntryHelper;

/**
 * Logs the account on: the logon entry answers 401 with a challenge, the
 * second request carries the digest; success sets the borqsPassport cookie.
 */
public final class AutoLoginTask extends AbstractTask {

	String userName = "";
	String password = "";
	boolean isTemp = false;
	boolean challenged = false;

	private AbstractHttpHandler responseHandler = new AutoLoginCallback(this);

	public AutoLoginTask(Context c, Handler h, String user, String pwd, boolean temp) {
		super(c, h);
		userName = user;
		password = pwd;
		isTemp = temp;
	}

	@Override
	public final void doWork() {
		String logonentry = DownloadServiceWrapper.getFunctionEntry(context
				.getContentResolver(), FunctionEntryHelper.KEY_LOGON, FunctionEntryHelper.DEF_LOGON);
		sendLogon(logonentry, null);
	}

	private void sendLogon(String strURL, Map headers) {
		try {
			NetworkManager2.getInstance(context).sendRequest("GET", strURL,
					headers, null, responseHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			setError(-100, context.getString(R.string.task_failed));
			postResult();
		}
	}

	// answers the server's challenge: Basic, or Digest as in RFC 2069
	final void sendAuthorization(String strURL, String authenticate) {
		challenged = true;
		DigestChallenge challenge = new DigestChallenge(this, authenticate);
		String auth;
		if (1 == challenge.getAuthType()) {
			auth = "Basic " + Base64.encodeToString((userName + ":" + password).getBytes(), Base64.NO_WRAP);
		} else {
			URI target = URI.create(strURL);
			String uri = target.getRawPath() + (null != target.getRawQuery() ? "?" + target.getRawQuery() : "");
			String realm = challenge.getRealm();
			String nonce = challenge.getNonce();
			String response = ResultForwarder.md5Hex(ResultForwarder.md5Pair(userName + ":" + realm, password)
					+ ":" + nonce + ":" + ResultForwarder.md5Pair("GET", uri));
			auth = "Digest username=" + ResultForwarder.quote(userName) + ", realm=" + ResultForwarder.quote(realm)
					+ ", nonce=" + ResultForwarder.quote(nonce) + ", uri=" + ResultForwarder.quote(uri)
					+ ", response=" + ResultForwarder.quote(response) + ", opaque=" + ResultForwarder.quote(challenge.getOpaque());
		}
		Map headers = new HashMap();
		headers.put(ResultForwarder.authHeaderName(false), auth);
		sendLogon(strURL, headers);
	}

}
