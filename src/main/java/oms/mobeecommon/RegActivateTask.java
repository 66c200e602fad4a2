/*
 * Sends a GET activation request with the user name, the verification code and platform details,
 * and parses the XML reply through parseResponse. The callback created with the task handles the
 * reply and posts the result, so doWork returns before the outcome is known. The user name and
 * password kept here are written to config storage only after a successful activation.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class RegActivateTask extends AbstractTask {

	String userName = "";
	String password = "";
	private String verifyCode = "";
	String status = "";
	String message = "";

	private AbstractHttpHandler responseHandler = new RegActivateCallback(this);

	public RegActivateTask(Context c, Handler h, String user, String pwd,
			String code) {
		super(c, h);
		userName = user;
		password = pwd;
		verifyCode = code;
	}

	@Override
	public final void doWork() {
		String regentry = DownloadServiceWrapper.getFunctionEntry(context
				.getContentResolver(), "regact", "/mservices/phone/regact.action");
		
		String strURL = regentry + "?user=" + CacheFile.urlEncode(userName) + "&vcode="
				+ CacheFile.urlEncode(verifyCode);
		
		strURL += "&psType=" + CacheFile.urlEncode(System.getProperty("os.name"))
			+ "&osVersion=" 
			+ CacheFile.urlEncode(System.getProperty("os.version"))
			+ "&appVersion="
			+ CacheFile.urlEncode(CommonUtils.getAppVersion(context));
		
		// If sendRequest throws, no reply will arrive, so the error is set and the result posted
		// here instead of in the callback.
		try {
			NetworkManager2.getInstance(context).sendRequest("GET", strURL, null,
					null, responseHandler);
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
			// The first nextTag enters the root element, and each turn of the loop then reads one
			// child; the loop stops when nextTag returns the root's end tag.
			while (XmlPullParser.START_TAG == p.nextTag()) {
				String key = p.getName();
				if (key == null || key.length() <= 0)
					continue;
				
				if ("status".equals(key)) {
					status = p.nextText();
				} else if ("msg".equals(key)) {
					message = p.nextText();
				} else {
					// Unknown children are skipped whole, so the next nextTag lands after them.
					CommonUtils.skipSubtree(p);
					Log.e("RegActivateTask",
							"[RegisterActTask.parseXml] Unsupported value: "
							+ key);
				}
			}
		} catch (Exception e) {
			// A malformed reply is only logged, and status and message keep whatever they held, so
			// the callback's status check decides the outcome.
			Log.e("RegActivateTask", "[RegisterActTask.parseXml]", e);
		}
	}

}
