package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import oms.mspaces.R;

final class LoginWorkerCallback extends AbstractHttpHandler {

	private LoginWorker task;

	LoginWorkerCallback(LoginWorker task) {
		this.task = task;
	}

	@Override
	protected final void onResult() {
		if (this.task.isCancelled()) {
			return;
		}

		Map result = ResultParser.parse(responseData);
		if (0 != errorCode) {
			task.setError(errorCode, errorMessage);
		} else if (HttpURLConnection.HTTP_OK != statusCode) {
			task.setError(-1, task.context.getResources().getString(
					R.string.server_connect_fail));
		} else if ("0".equals(result.get("status"))) {
			ContentResolver cr = task.context.getContentResolver();
			ConfigStore.setValue(cr, "account", "logonname", task.userName);
			ConfigStore.setValue(cr, "account", "userpassword", task.password);
			ConfigStore.setValue(cr, "account", "is_temp", "1");
			ConfigStore.setValue(cr, "account", "state", "2");
			ConfigStore.setImsi(cr, task.userName);
		} else {
			task.setError(-1, result.get("status") + ":" + result.get("msg"));
		}
		if (0 != task.getErrorCode())
			Log.e("LoginWorker", "Error: " + task.getErrorMessage());
		this.task.postResult();
	}

}
