package oms.mspaces.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mspaces.view.remind.RemindDialog;

/**
 * Registered by UseRemindService for SCREEN_ON: shows the reminder once the user turns the screen on.
 */
public class UseRemind extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent remind = new Intent(ctx, RemindDialog.class);
		remind.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(remind);
	}
}
