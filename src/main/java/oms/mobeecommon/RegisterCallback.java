/*
 * Handles the reply to RegisterTask's registration POST and picks one of three outcomes from the
 * parsed status. "100" stores the credentials with account state "2" and finishes without an SMS.
 * "0" with a user name lacking '@' clears status and message and sends a GET to the "regreqsms"
 * entry, whose reply goes to RegisterSmsCallback. "0" with an '@' in the name stores the
 * credentials with state "1" and finishes. Any other status, a transport error or a non-200 reply
 * posts an error, and a cancelled task is dropped before anything is read.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import oms.mspaces.R;

final class RegisterCallback extends AbstractHttpHandler {

	private RegisterTask task;

	RegisterCallback(RegisterTask task) {
		this.task = task;
	}

	@Override
	protected final void onResult() {
		// A cancelled task gets no postResult and no config writes from this reply.
		if(this.task.isCancelled()) {
			return;
		}
		
		if (0 != errorCode) {
			task.setError(errorCode, errorMessage);
			Log.e("RegisterTask", "Error: " + errorCode + ", " + errorCode
					+ ": " + errorMessage);
			this.task.postResult();
			return;
		}

		if (HttpURLConnection.HTTP_OK != statusCode) {
			task.setError(-1, task.context.getResources().getString(
					R.string.server_connect_fail));
			Log.e("RegisterTask", "Invalid status code return from server: " + statusCode);
			this.task.postResult();
			return;
		}

		ByteArrayInputStream in = new ByteArrayInputStream(responseData);
		task.parseResponse(in, null);

		// Both "0" and "100" count as success; for example, status "0" with user name "u1", which
		// has no '@', goes on to the SMS request below.
		if (task.status != null && task.status.length() > 0
				&& ("0".equals(task.status) || "100".equals(task.status))) {
			
			// resendSms is set to false only on this path, and the task's other paths leave it at
			// its initial true.
			if("100".equals(task.status)) {
				task.resendSms = false;
				// onfinish without requesting an sms
				ContentResolver cr = task.context.getContentResolver();
				
				ConfigStore.setValue(cr, "account", "logonname",
						 task.userName);
				
				ConfigStore.setValue(cr, "account", "userpassword",
						task.password);
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "username",
						"");
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "email",
						"");
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "phone",
						"");
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "thirduserid",
						"");
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "globaluserid",
						"");
				
				ConfigStore.setValue(task.context
						.getContentResolver(), "account", "is_temp",
						"0");
				
				ConfigStore.setValue(cr, "account", "state",
						"2");
				
				ConfigStore.setValue(cr, "account", "passport",
						"");
				
				// reset the cookie
				NetworkManager2.getInstance(task.context).resetCookies();
				
				task.postResult();
				return;
			}
			
			// A name without '@' takes the SMS step. Status and message are reset so the SMS
			// reply's parse starts from empty values rather than this reply's "0".
			if (task.userName.indexOf('@') < 0) {
				// start to req activation code
				task.status = "";
				task.message = "";
				
				String reqsmsentry = DownloadServiceWrapper.getFunctionEntry(task.context
						 .getContentResolver(), "regreqsms", "/mservices/phone/regreqsms.action");

				String strURL = reqsmsentry + "?user=" + CacheFile.urlEncode(task.userName);
				
				// If sending fails, the SMS callback will never run, so the error is posted here.
				try {
					NetworkManager2.getInstance(task.context).sendRequest("GET", strURL,
							null, null, task.smsHandler);
				} catch (Exception ex) {
					ex.printStackTrace();
					task.setError(-100, task.context.getString(R.string.task_failed));
					task.postResult();
					return;
				}
				// On a successful send, posting the result is left to RegisterSmsCallback.
				return;
			}
			
			// onfinish if the user does not need to activate
			ContentResolver cr = task.context.getContentResolver();
			
			ConfigStore.setValue(cr, "account", "logonname",
					 task.userName);
			
			ConfigStore.setValue(cr, "account", "userpassword",
					task.password);
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "username",
					"");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "email",
					"");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "phone",
					"");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "thirduserid",
					"");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "globaluserid",
					"");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "is_temp",
					"0");
			
			// Unlike the "100" path, which stores state "2", this path stores state "1".
			ConfigStore.setValue(cr, "account", "state",
					"1");
			
			ConfigStore.setValue(cr, "account", "passport",
					"");
			
			// reset the cookie
			NetworkManager2.getInstance(task.context).resetCookies();
			
			task.postResult();
		} else {

			task.setError(-1, task.status + ":" + task.message);
			Log.e("RegisterTask", "[RegisterTask] reg error. status: "
					+ task.status + ", msg: " + task.message);
			this.task.postResult();
			return;
		}

	}

}
