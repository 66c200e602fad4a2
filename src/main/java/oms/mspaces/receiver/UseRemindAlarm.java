package oms.mspaces.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oms.mspaces.services.UseRemindService;

/**
 * Alarm of the use reminder: App.onDestroy sets it one week ahead, RemindDialog
 * 30 days ahead. When it goes off, UseRemindService waits for the screen to come on.
 */
public class UseRemindAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ctx.startService(new Intent(ctx, UseRemindService.class));
	}

	public static void schedule(Context ctx, long atMillis) {
		AlarmManager alarmSvr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, UseRemindAlarm.class), 0);
		alarmSvr.set(AlarmManager.RTC_WAKEUP, atMillis, pintent);
	}
}
