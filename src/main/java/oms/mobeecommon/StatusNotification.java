/*
 * Posts status-bar notifications through the system NotificationManager. notify shows an ongoing
 * notification under baseId, and notifyOnce shows a self-clearing one under a fresh id and
 * schedules its removal. The delayed removal goes through StatusNotificationHandler, which calls
 * cancel with the id carried in the message.
 */
package oms.mobeecommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.mspaces.R;

public final class StatusNotification {

	/**
	 * Id of the ongoing notification; transient ids start above it, so the two never collide.
	 */
	public static int baseId = 1;
	private Context context = null;
	private NotificationManager notificationManager = null;
	/**
	 * Created with the other field initializers, this Handler binds to the Looper of the thread
	 * constructing StatusNotification, so that thread must have one.
	 */
	private Handler handler = new StatusNotificationHandler(this);
	/**
	 * Id of the latest transient notification; the first notifyOnce cancels 2 and shows 3.
	 */
	private int nextId = 2;
	
	public StatusNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);	
	}
	
	private void showNotification(int id, String tickerText, int iconResID, int flags)
	{
		Log.d("StatusNotification", "notify");
		Notification notification = new Notification();
		if (iconResID != 0)
			notification.icon = iconResID;
		notification.tickerText = tickerText;
		// The flags are added to those already on the new Notification rather than replacing them.
		notification.flags |= flags;

		String title = context
				.getString(R.string.sns_what_you_are_interested_in);
		Intent intent = new Intent();
		PendingIntent launchIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		notification.contentIntent = launchIntent;
		notification.extras.putString(Notification.EXTRA_TITLE, title);
		notification.extras.putString(Notification.EXTRA_TEXT, tickerText);

		notificationManager.notify(id, notification);
	}
	
	public final void cancelAll() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	public final void cancel(int id) {
		Log.d("StatusNotification", "Cancel notification");
		if (notificationManager != null) {
			notificationManager.cancel(id);
		}
	}
	
	public final void notify(String tickerText, int resId) {
		showNotification(baseId, tickerText, 
				R.drawable.sns_welcome, Notification.FLAG_ONGOING_EVENT);
	}
	
	public final void notifyOnce(String tickerText, int iconResID, int milliseconds)
	{
		Log.d("StatusNotification", "notifyOnce");
		// Removing the previous transient notification first keeps at most one of them on screen.
		cancel(nextId);
		nextId += 1;
		showNotification(nextId, tickerText, 
				R.drawable.sns_welcome, Notification.FLAG_AUTO_CANCEL);
		// AUTO_CANCEL will wipe the icon after we tap it.
		Log.d("StatusNotification", "milliseconds > 0");
		Message msg = handler.obtainMessage(nextId);
		// After 5000 ms the handler gets this id as what and cancels it; if a newer call has
		// already removed it, the cancel changes nothing.
		handler.sendMessageDelayed(msg, 5000L);
	}
}
