/*
 * Shows a reminder dialog with confirm and cancel buttons, and stops UseRemindService before the
 * dialog appears. The message text depends on the region setting in ReaderConfig. When the
 * activity is destroyed, it schedules the next reminder alarm unless cancelRemind has cleared
 * remindAgain first.
 */
package oms.mspaces.view.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.RemindNegativeListener;
import oms.mobeecommon.RemindPositiveListener;
import oms.mspaces.R;
import oms.mspaces.receiver.UseRemindAlarm;
import oms.mspaces.services.UseRemindService;

public class RemindDialog extends Activity {
	
	/**
	 * Starts true, and only cancelRemind sets it false; onDestroy reads it to decide whether to
	 * schedule another alarm.
	 */
	private boolean remindAgain = true;
	
	private DialogInterface.OnClickListener positiveClickListener = new RemindPositiveListener(this);
	
	private DialogInterface.OnClickListener negativeClickListener = new RemindNegativeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is stopped as soon as the dialog activity starts.
		stopService(new Intent(getApplicationContext(), UseRemindService.class));
		int messageId = R.string.usedialog_message;
		// Calling equals on the literal keeps this check working when regionControl is null, which
		// falls back to the default message.
		if ("chongqing".equals(ReaderConfig.getInstance(this).regionControl)) {
			messageId = R.string.usedialog_message_cq;
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.usedialog_title)
	       .setMessage(messageId)
	       .setPositiveButton(R.string.confirm, positiveClickListener)
	       .setNegativeButton(R.string.cancel, negativeClickListener)
	       .create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (remindAgain) {
			// remind again in 30 days
			long nextTime = System.currentTimeMillis() + 2592000000L;
			// 2592000000 ms is 30 × 24 × 3600 × 1000, counted from the moment of destruction, not
			// from creation.
			UseRemindAlarm.schedule(getApplicationContext(), nextTime);
		}
	}
	
	// Always turns the next reminder off; the flag argument is ignored.
	public static boolean cancelRemind(RemindDialog dialog, boolean remindAgain) {
		dialog.remindAgain = false;
		return false;
	}

}
