package oms.mobeecommon;

import android.content.ContentResolver;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import oms.mspaces.R;

final class AutoLoginCallback extends AbstractHttpHandler {

	private AutoLoginTask task;

	AutoLoginCallback(AutoLoginTask task) {
		this.task = task;
	}

	@Override
	protected final void onResult() {
		if (this.task.isCancelled()) {
			return;
		}

		String authenticate = getHeader("WWW-Authenticate");
		if (0 == errorCode && HttpURLConnection.HTTP_UNAUTHORIZED == statusCode
				&& !task.challenged && null != authenticate) {
			String target = url;
			reset();
			task.sendAuthorization(target, authenticate);
			return;
		}

		Map result = ResultParser.parse(responseData);
		String status = (String) result.get("status");
		if (0 != errorCode) {
			task.setError(errorCode, errorMessage);
		} else if (HttpURLConnection.HTTP_OK == statusCode && "0".equals(status)) {
			String passport = "borqsPassport=" + CacheFile.parseParams(sender.getCookies()).get("borqsPassport");
			ContentResolver cr = task.context.getContentResolver();
			ConfigStore.setValue(cr, "account", "logonname", task.userName);
			ConfigStore.setValue(cr, "account", "userpassword", task.password);
			ConfigStore.setValue(cr, "account", "is_temp", task.isTemp ? "1" : "0");
			ConfigStore.setValue(cr, "account", "state", "3");
			ConfigStore.setValue(cr, "account", "passport", passport);
			if (null != result.get("userid"))
				ConfigStore.setValue(cr, "account", "userid", (String) result.get("userid"));
			if (null != result.get("username"))
				ConfigStore.setValue(cr, "account", "username", (String) result.get("username"));
			// reader requests carry the new passport from now on
			NetworkManager.getInstance(task.context).updatePassport(passport);
		} else if (null != status) {
			// a refused logon (401 again, or another status) shows the server's answer
			task.setError(-1, status + ":" + result.get("msg"));
		} else {
			task.setError(-1, task.context.getResources().getString(
					R.string.server_connect_fail));
		}
		if (0 != task.getErrorCode())
			Log.e("AutoLoginTask", "Error: " + statusCode + ", " + task.getErrorMessage());
		this.task.postResult();
	}

}
