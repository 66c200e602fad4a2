package oms.mobeecommon;

import android.util.Log;

import com.tencent.tauth.http.Callback;

import oms.mspaces.view.sns.NewBolg;

/**
 * Answer of the QQ Zone post: 5 (shared) or 4 (failed) to the compose screen's handler.
 */
public final class PublishTopicCallback implements Callback {
	private NewBolg bolg;

	public PublishTopicCallback(NewBolg bolg) {
		this.bolg = bolg;
	}

	@Override
	public final void onSuccess(Object arg0) {
		NewBolg.getHandler(bolg).sendEmptyMessage(5);
	}

	@Override
	public final void onFail(int ret, String msg) {
		Log.e("NewBolg", "add_topic failed: " + ret + " " + msg);
		NewBolg.getHandler(bolg).sendEmptyMessage(4);
	}
}
