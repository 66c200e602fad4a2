/*
 * Schedules the auto-push alarm and handles it when it fires. setTimer reads each component's sync
 * time from DataHelper and works out how many minutes remain until each is due. It then flags the
 * components due soonest and sets one RTC_WAKEUP alarm that broadcasts back to this receiver. When
 * that alarm arrives, onReceive takes SyncService's lock and starts SyncService with a push
 * request. If no component has a usable sync time, setTimer cancels the alarm instead.
 */
package oms.mspaces.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.PushInfoItem;

/**
 * Receive AlarmManager service and refresh from server.
 * <p>If there's no component to refresh, don't setTimer event again. 
 */
public class TimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		SyncService.acquireLock(ctx);
		
        ReaderConfig appConf = ReaderConfig.getInstance(ctx);
        // These keys make up the push request handed to SyncService; the query URL comes from the
        // shared ReaderConfig.
        Bundle bundle = new Bundle(5);
        bundle.putString("__obj", "sync");
        bundle.putString("__action", "push");
        bundle.putString("url", appConf.queryUrl);
        bundle.putBoolean("s_service_push", true);
        Intent intentPull = new Intent(ctx, SyncService.class);
        intentPull.putExtras(bundle);
        Log.d("TimerReceiver[mreader-J]", "# start service for auto push");
        ctx.startService(intentPull);
	}

	public static void setTimer(Context ctx) {
		// Get all auto refresh components ready to pull data
        AlarmManager alarmSvr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setClassName("oms.mspaces", "oms.mspaces.services.TimerReceiver");
		intent.setAction("oms.mspaces.services.TimerReceiver.PULL_DATA");
		// Every call builds the same explicit intent with request code 0, so this is the same
		// PendingIntent each time: set below replaces any earlier alarm, and cancel removes it.
		PendingIntent pintent = PendingIntent.getBroadcast(ctx, 0, intent, 0);
		
		ArrayList<PushInfoItem> array = DataHelper.getStatusComps(ctx.getContentResolver());
		if (array == null) {
			Log.e("TimerReceiver[mreader-J]", "<!-- component count = 0, return -->");
			alarmSvr.cancel(pintent);
			return;
		}
		String sync = null;
		LinkedList<PushInfoItem> list = new LinkedList<PushInfoItem>();
		for (int i = 0; i < array.size(); i++) {
			PushInfoItem item = array.get(i);
			sync = item.syncTime;
			// Empty, "null" and "0" mean the component has no auto-push, and it is skipped.
			if (sync != null && sync.length() > 0 && !"null".equals(sync) && !"0".equals(sync)) {
				try {
					// format: "hh:mm+count"
					int idx1 = sync.indexOf("+");
					// A value without "+" or ":" makes indexOf return -1 and substring throw; the
					// catch below logs it and skips only that component. Example: "08:30+2" gives
					// pushTime 8*60+30 = 510 and pushInterval 2.
					String timeStr = sync.substring(0, idx1);
					String intervalStr = sync.substring(idx1+1);
					
					int idx2 = timeStr.indexOf(":");
					String hourStr = timeStr.substring(0, idx2);
					String minStr  = timeStr.substring(idx2+1);
	
					int time = Integer.parseInt(hourStr) * 60 + Integer.parseInt(minStr);
					
					item.pushTime = time;
					item.pushInterval = Integer.parseInt(intervalStr);
					
					list.add(item);
					Log.d("TimerReceiver[mreader-J]", "auto-push, compId=" + item.componentId);
				} catch (Exception e) {
					Log.e("TimerReceiver[mreader-J]", "Error in get push time info.", e);
				}			
			}
		}
		
		if (list.size() <= 0) {
			alarmSvr.cancel(pintent);
			return;
		}
		
		DataHelper.resetPushFlags(ctx.getContentResolver());
		
		Calendar cal = Calendar.getInstance();
		int nowTime = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		for (int i = 0; i < list.size(); i++) {
			PushInfoItem item = list.get(i);
			int minutesToPush = -1;
			
			// A negative nextPushTime selects the configured start time; otherwise the stored next
			// time is used, with the same roll-over to the next day.
			if (item.nextPushTime < 0) {
				// first push
				if (item.pushTime > nowTime) {
					minutesToPush = item.pushTime - nowTime;
				}
				else {
					// Times not later than now roll to the next day: pushTime 510 at nowTime 600
					// (10:00) gives 510+1440-600 = 1350, and a time equal to now waits a full
					// 1440.
					minutesToPush = item.pushTime + 1440 - nowTime;
				}
			}
			else {
				// delta push
				if (item.nextPushTime > nowTime) {
					minutesToPush = item.nextPushTime - nowTime;
				}
				else {
					minutesToPush = item.nextPushTime + 1440 - nowTime;
				}
			}
			
			item.minutesToPush = minutesToPush;
		}
	
		PushInfoItem newest = list.get(0);
		for (int i = 0; i < list.size(); i++) {
			newest = (newest.minutesToPush > list.get(i).minutesToPush) ? list.get(i) : newest;
		}
	
		LinkedList<String> newestList = new LinkedList<String>();
		for (int i = 0; i < list.size(); i++) {
			// Every component due at that same minute is flagged, so components whose times tie
			// push together.
			if (list.get(i).minutesToPush <= newest.minutesToPush) {
				newestList.add(list.get(i).componentId);
			}
		}
		
		DataHelper.setPushFlags(ctx.getContentResolver(), newestList);
		// Clamps the wait to at least one minute, so a wait of zero or less still puts the alarm
		// in the future.
		int interval = Math.max(newest.minutesToPush, 1);  // at least 1min
		Log.d("TimerReceiver[mreader-J]", "# push after " + interval + "min");
		cal.add(Calendar.MINUTE, interval);
		alarmSvr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
		
		// Calendar.MONTH is zero-based, so the logged month is one less than the calendar month.
		Log.i("TimerReceiver[mreader-J]", "# Update timer at: " + cal.get(Calendar.MONTH) + "."
				+ cal.get(Calendar.DAY_OF_MONTH) + "-"
				+ cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) + ":"
				+ cal.get(Calendar.SECOND) + "." + cal.get(Calendar.MILLISECOND));
	}
}
