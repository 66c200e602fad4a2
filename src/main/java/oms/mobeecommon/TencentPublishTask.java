package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.view.sns.NewBolg;

/**
 * Posts to Tencent Weibo through the signed-in OAuth client. TencentWeiboSupport never
 * gets a client, so this reports the failure (3) to the compose screen's handler.
 */
public final class TencentPublishTask implements Runnable {
	private NewBolg bolg;
	private String content;

	public TencentPublishTask(NewBolg bolg, String content) {
		this.bolg = bolg;
		this.content = content;
	}

	@Override
	public final void run() {
		Log.e("NewBolg", "<Tencent> no signed-in client, not sent: " + content);
		NewBolg.getHandler(bolg).sendEmptyMessage(3);
	}
}
