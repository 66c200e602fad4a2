/*
 * Receives the outcome of weibo SDK authorization started from the SNS list screen. On completion
 * it builds a token from the returned access_token and expires_in values. Only if that session is
 * valid does it store the token and its expiry in the com_weibo_sdk_android preferences. It then
 * dismisses progress, shares the pending item with code 101 and closes the screen. SDK errors and
 * exceptions send a handler message for the pending item with the same code. Cancelling shows a
 * toast, dismisses progress and clears the auth-in-progress flag.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import oms.mspaces.view.sns.SnsListView;

public final class WeiboAuthCallback implements WeiboAuthListener {
	private SnsListView view;
	
	public WeiboAuthCallback(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void onComplete(Bundle values) {
		String accessToken = values.getString("access_token");
		String expiresIn = values.getString("expires_in");
		Oauth2AccessToken token = new Oauth2AccessToken(accessToken, expiresIn);
		if (token.isSessionValid()) {
			SharedPreferences sp = view.getSharedPreferences(
					"com_weibo_sdk_android", Context.MODE_APPEND);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("token", token.getToken());
			editor.putLong("expiresTime", token.getExpiresTime());
			// commit() writes before the share below starts.
			editor.commit();
		}
		// Runs whether or not the token was valid and saved.
		SnsListView.dismissProgress(view, false, null);
		SnsListView.shareToBlogFor(view, SnsListView.getPendingItem(view), 101);
		view.finish();
	}

	@Override
	public final void onError(WeiboDialogError e) {
		Log.e(SnsListView.logTag, "WeiboDialogError e: " + e);
		SnsListView.sendHandlerMessage(view, true, 101, null, SnsListView.getPendingItem(view));
	}

	@Override
	public final void onCancel() {
		Toast.makeText(view.getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		SnsListView.dismissProgress(view, false, null);
		SnsListView.resetAuthInProgress(view, false);
	}

	@Override
	public final void onWeiboException(WeiboException e) {
		Log.e(SnsListView.logTag, "WeiboException e: " + e);
		SnsListView.sendHandlerMessage(view, true, 101, null, SnsListView.getPendingItem(view));
	}
}
