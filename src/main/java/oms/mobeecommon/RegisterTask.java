/*
 * Registers an account by POSTing the user name and password as a form body to the "regmsp" entry
 * URL, extended with region, channel, vendor and model by CacheFile helpers. Its two handlers
 * share this task's fields: RegisterCallback handles the registration reply and may send a second
 * request through smsHandler, whose RegisterSmsCallback finishes that path. parseResponse fills
 * status and message for both replies.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class RegisterTask extends AbstractTask {

	String userName = "";
	String password = "";
	String status = "";
	String message = "";
	public boolean resendSms = true;

	private AbstractHttpHandler responseHandler = new RegisterCallback(this);
	/**
	 * Package-visible so RegisterCallback can pass it as the handler of the SMS request.
	 */
	AbstractHttpHandler smsHandler = new RegisterSmsCallback(this);

	public RegisterTask(Context c, Handler h, String user, String pwd) {
		super(c, h);
		userName = user;
		password = pwd;
	}

	@Override
	public final void doWork() {
		String regentry = DownloadServiceWrapper.getFunctionEntry(context
				.getContentResolver(), "regmsp", "/mservices/phone/regmsp.action");
		
		String strURL = CacheFile.localizeUrl(regentry);
		strURL = CacheFile.addRegion(strURL, ReaderConfig.getInstance(context).regionControl);
		strURL = CacheFile.addChannel(strURL, ReaderConfig.getInstance(context).marketControl);
		strURL = CacheFile.addVendor(strURL);
		strURL = CacheFile.addModel(strURL);
		// the name and password go in the body, not in the URL
		byte[] body = ("user=" + CacheFile.urlEncode(userName) + "&pwd="
				+ CacheFile.urlEncode(password)).getBytes();
		Map headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		
		// A failed send means no callback will run, so the error is set and the result posted
		// directly.
		try {
			NetworkManager2.getInstance(context).sendRequest("POST", strURL,
					headers, body, responseHandler);
		} catch (Exception ex) {
			ex.printStackTrace();
			setError(-100, context.getString(R.string.task_failed));
			postResult();
		}

	}

	protected final void parseResponse(InputStream in, String encoding) {
		try {
			KXmlParser p = new KXmlParser();
			p.setInput(in, null);
			p.nextTag();
			while (XmlPullParser.START_TAG == p.nextTag()) {
				String key = p.getName();
				if (key == null || key.length() <= 0)
					continue;
				
				if ("status".equals(key)) {
					status = p.nextText();
				} else if ("msg".equals(key)) {
					message = p.nextText();
				} else if ("sp".equals(key)) {
					p.nextText();
				} else if ("cmd".equals(key)) {
					p.nextText();
				} else {
					CommonUtils.skipSubtree(p);
					Log.e("RegisterTask",
							"[RegisterTask.parseXml] Unsupported value: "
							+ key);
				}
			}
		} catch (Exception e) {
			Log.e("RegisterTask", "[RegisterTask.parseXml]", e);
		}
	}

}
