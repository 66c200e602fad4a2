/*
 * Handles the server's reply to the activation request that RegActivateTask sends. Transport
 * errors and non-200 statuses become task errors; otherwise the XML body is parsed into the task's
 * status and message fields. Status "0" stores the user name and password in the "account" group,
 * blanks the other account fields, sets state to "2" and resets cookies. Any other status becomes
 * an error of "status:message", and each path ends with one postResult call.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

import oms.mspaces.R;

final class RegActivateCallback extends AbstractHttpHandler {

	private RegActivateTask task;

	RegActivateCallback(RegActivateTask task) {
		this.task = task;
	}

	@Override
	protected final void onResult() {
		// A nonzero errorCode means the request itself failed, so the body is never parsed.
		if (0 != errorCode) {
			task.setError(errorCode, errorMessage);
			Log.e("RegActivateTask", "Error: " + errorCode + ", " + errorCode
					+ ": " + errorMessage);
			this.task.postResult();
			return;
		}

		if (HttpURLConnection.HTTP_OK != statusCode) {
			task.setError(-1, task.context.getResources().getString(
					R.string.server_connect_fail));
			Log.e("RegActivateTask", "Invalid status code return from server: " + statusCode);
			this.task.postResult();
			return;
		}

		ByteArrayInputStream in = new ByteArrayInputStream(responseData);
		task.parseResponse(in, null);

		// task.status starts as "" and changes only when the reply has a status element, so a
		// reply without one takes the error branch with the message ":" plus the task's message.
		if (task.status != null && task.status.length() > 0
				&& "0".equals(task.status)) {
			
			// onfinish if the activation success
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "logonname",
					 task.userName);
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "userpassword",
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
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "state",
					"2");
			
			ConfigStore.setValue(task.context
					.getContentResolver(), "account", "passport",
					"");
			
			// reset the cookie
			NetworkManager2.getInstance(task.context).resetCookies();
			
			task.postResult();
		} else {

			task.setError(-1, task.status + ":" + task.message);
			Log.e("RegActivateTask", "[RegisterTask] req sms error. status: "
					+ task.status + ", msg: " + task.message);
			this.task.postResult();
			return;
		}

	}

}
