/*
 * Receives the result of a weibo SDK request for SinaPublishTask and reports it to the compose
 * activity. On success it sends code 2 to the activity's handler, which toasts, records statistics
 * and closes the screen. An SDK error or IOException is passed to NewBolg.postMessage instead.
 */
package oms.mobeecommon;

import android.os.Message;
import android.util.Log;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import oms.mspaces.view.sns.NewBolg;

final class BolgRequestListenerAlt implements RequestListener {
	private SinaPublishTask owner;
	
	BolgRequestListenerAlt(SinaPublishTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onComplete(String arg0) {
		Log.e("NewBolg", "onComplete arg0: " + arg0);
		// Obtained from the activity's handler so the message targets that handler.
		Message msg = NewBolg.getHandler(owner.bolg).obtainMessage();
		msg.what = 2;
		NewBolg.getHandler(owner.bolg).sendMessage(msg);
	}

	@Override
	public final void onError(WeiboException arg0) {
		Log.e("NewBolg", "onError arg0: " + arg0);
		NewBolg.postMessage(owner.bolg, arg0);
	}

	@Override
	public final void onIOException(IOException arg0) {
		Log.e("NewBolg", "onIOException arg0: " + arg0);
		NewBolg.postMessage(owner.bolg, arg0);	
	}
}
