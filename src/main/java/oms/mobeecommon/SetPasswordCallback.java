package oms.mobeecommon;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import oms.mspaces.R;

final class SetPasswordCallback extends AbstractHttpHandler {

	private SetPasswordTask task;

	SetPasswordCallback(SetPasswordTask task) {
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
			ConfigStore.setValue(task.context.getContentResolver(), "account",
					"userpassword", task.password);
		} else {
			task.setError(-1, result.get("status") + ":" + result.get("msg"));
		}
		if (0 != task.getErrorCode())
			Log.e("SetPasswordTask", "Error: " + task.getErrorMessage());
		this.task.postResult();
	}

}
