/*
 * Handles access-token results for the SNS list screen. Code 1 hides progress; with arg1 equal to
 * 1 it opens the share target for the SnsShareInfo in obj. Otherwise it opens WeiboBindPage with
 * the url, the formatted share text, the share stream and arg2 as the recipient, or shows an error
 * toast if the url is missing or empty. Code 2 dismisses progress and shows a token-failure
 * dialog. Both codes clear the auth-in-progress flag at the end; other codes are only logged.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.mspaces.R;
import oms.mspaces.view.sns.SnsListView;
import oms.mspaces.view.webview.WeiboBindPage;

public final class SnsHandler extends Handler {
	private SnsListView view;
	
	public SnsHandler(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			SnsListView.hideProgressDialog(view, false, null);
			// While the screen is paused nothing is opened or shown, but the flag below is still
			// cleared.
			if (!view.isPaused()) {
				boolean sendtoauthed = message.arg1 == 1;
				if (sendtoauthed) {
					SnsShareInfo item = (SnsShareInfo)message.obj;
					if (null != item) {
						SnsListView.openShareTargetFor(view, item);
					}
				} else {
					Bundle bundle = message.getData();
					if (null != bundle) {
						String url = bundle.getString("url");
						// An empty url is treated like a missing one.
						if (null != url && url.length() > 0) {
							Intent i = new Intent(view.getApplicationContext(), WeiboBindPage.class);
							i.putExtra("url", url);
							i.putExtra(Intent.EXTRA_TEXT, SnsListView.getFormattedShareText(view, bundle.getString("snsid")));
							i.putExtra(Intent.EXTRA_STREAM, SnsListView.getShareStreamFor(view));
							i.putExtra("sendtowho", message.arg2);
							view.startActivity(i);
						} else {
							Log.e(SnsListView.logTag, "Get access token finished, url is empty.");
							SnsListView.showErrorToast(view);
						}
					} else {
						Log.e(SnsListView.logTag, "Get access token finished, but no url.");
						SnsListView.showErrorToast(view);
					}
				}
			}
			// Placed outside the paused check, so it runs whether or not anything was shown.
			SnsListView.resetAuthInProgress(view, false);
			break;
		case 2:
			SnsListView.dismissProgressSilently(view, false, null);
			if (!view.isPaused()) {
				DialogToastHelper.showMessageDialog(view, view.getString(R.string.sns_token_failed), null);
			}
			SnsListView.resetAuthInProgress(view, false);
			break;
		default:
			Log.e(SnsListView.logTag, "Invalidate message: " + message.what);
		}
	}
}
