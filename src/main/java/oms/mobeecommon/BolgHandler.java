/*
 * Reacts to the outcome code of a content send. Each message first calls onSendFinished. Codes 1,
 * 3 and 4 then show a failure toast. Codes 2 and 5 show a success toast, record statistics for the
 * send target through the sync helper (2) or the other helper (5), and close the activity.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import oms.mspaces.R;
import oms.mspaces.view.sns.NewBolg;

/**
 * 内容发送远程调用返回消息处理类
 *
 */
public final class BolgHandler extends Handler {
	private NewBolg bolg;

	public BolgHandler(NewBolg bolg) {
		this.bolg = bolg;
	}
	
	/**
	 * 调用后续处理
	 */
	@Override
	public final void handleMessage(Message message) {
		// Runs before the switch, so it also runs for codes the switch does not handle.
		NewBolg.onSendFinished(bolg);
		switch (message.what) {
		case 1:
			Toast.makeText(
					bolg.getApplicationContext(),
					R.string.sns_send_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		case 2:
			Toast.makeText(
					bolg.getApplicationContext(),
					R.string.sns_sent, Toast.LENGTH_SHORT)
					.show();
			NewBolg.getSyncHelper(bolg).statistics(NewBolg.getSendTargetName(bolg));
			bolg.finish();
			break;
		case 3:
			Toast.makeText(
					bolg.getApplicationContext(),
					R.string.sns_send_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		case 4:
			Toast.makeText(
					bolg.getApplicationContext(),
					R.string.sns_send_failed, Toast.LENGTH_SHORT)
					.show();
			break;
		case 5:
			Toast.makeText(
					bolg.getApplicationContext(),
					R.string.sns_shared_qzone, Toast.LENGTH_SHORT)
					.show();
			NewBolg.getHelper(bolg).statistics(NewBolg.getSendTargetName(bolg));
			bolg.finish();
			break;
		}
	}
}
