package oms.mobeecommon;

import android.net.Uri;
import android.util.Log;

import com.tencent.weibo.utils.OAuthClient;

import oms.mspaces.view.sns.NewBolg;

/**
 * Trades the Tencent Weibo sign-in callback for an access token. The OAuth client offers
 * no exchange (TencentWeiboSupport never gets one), so this ends the wait with a failure.
 */
public final class TencentTokenTask implements Runnable {
	private NewBolg bolg;
	private Uri callbackUri;
	private OAuthClient client;

	public TencentTokenTask(NewBolg bolg, Uri callbackUri, OAuthClient client) {
		this.bolg = bolg;
		this.callbackUri = callbackUri;
		this.client = client;
	}

	@Override
	public final void run() {
		Log.e("NewBolg", "<Tencent> no access token for " + callbackUri + " via " + client);
		NewBolg.postMessage(bolg, callbackUri);
	}
}
