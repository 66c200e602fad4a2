/*
 * Handles the reply to the SMS request that RegisterCallback sends for user names without '@'.
 * After the same cancellation, transport-error and HTTP-status checks, it parses the reply into
 * the shared RegisterTask fields. Status "0" stores the credentials in the "account" group with
 * state "1", blanks the other account fields and resets cookies; anything else posts
 * "status:message" as an error. This is the last step of that registration path, so every branch
 * except cancellation posts the result.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import oms.mspaces.R;

final class RegisterSmsCallback extends AbstractHttpHandler {

	private RegisterTask task;

	RegisterSmsCallback(RegisterTask task) {
		this.task = task;
	}

	@Override
	protected final void onResult() {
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

		// The status tested here comes only from this reply, because RegisterCallback cleared
		// status and message before sending the request, so a reply without a status element
		// fails.
		if (task.status != null && task.status.length() > 0
				&& "0".equals(task.status)) {
			// onfinish once the sms has been requested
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
					"1");
			
			ConfigStore.setValue(cr, "account", "passport",
					"");
			
			// reset the cookie
			NetworkManager2.getInstance(task.context).resetCookies();
			
			task.postResult();
		} else {

			task.setError(-1, task.status + ":" + task.message);
			Log.e("RegisterTask", "[RegisterTask] req sms error. status: "
					+ task.status + ", msg: " + task.message);
			this.task.postResult();
			return;
		}

	}

}
