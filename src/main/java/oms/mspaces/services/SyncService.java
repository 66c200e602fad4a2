package oms.mspaces.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;

import oms.mobeecommon.AbstractTask;
import oms.mobeecommon.ActionHandler;
import oms.mobeecommon.ComponentActionHandler;
import oms.mobeecommon.ProxyConfig;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.StatisticsDownloadHandler;
import oms.mobeecommon.SyncActionHandler;
import oms.mobeecommon.SyncHandler;
import oms.mobeecommon.SyncServiceStub;
import oms.mobeecommon.SystemActionHandler;
import oms.mobeecommon.TaskDispatcher;
import oms.mobeecommon.TaskListener;

/**
 * The sync service: runs the {__obj, __action, ...} requests of the screens (bound,
 * in the app's process) and of TimerReceiver (started) through the action handlers,
 * and hands each result to the registered callbacks on the main thread.
 */
public class SyncService extends Service {
	private static final String TAG = "SyncService";

	private static SyncService instance = null;
	private static PowerManager.WakeLock wakeLock = null;

	private final ArrayList callbacks = new ArrayList();
	private Handler handler;
	private TaskDispatcher dispatcher;
	private ActionHandler syncActions, compActions, sysActions, otherActions;
	/** id of the running sync/sync, -1 when none runs */
	private int syncTaskId = -1;

	private final IBinder binder = new SyncServiceStub() {
		public void setSyncCallback(ISyncServiceCallback cb) {
			synchronized (callbacks) {
				if (cb != null && !callbacks.contains(cb)) callbacks.add(cb);
			}
		}

		public void removeSyncCallback(ISyncServiceCallback cb) {
			synchronized (callbacks) {
				callbacks.remove(cb);
			}
		}

		public boolean isSyncing() {
			return syncTaskId >= 0;
		}

		public boolean isActive() {
			return syncTaskId >= 0 || !pending.isEmpty();
		}

		public long getComponentTime() {
			return ReaderConfig.getInstance(SyncService.this).lastSyncTs;
		}

		public void syncAll(boolean loadContent, boolean loadImage, boolean ignoreTs) {
			Bundle b = new Bundle(5);
			b.putString("__obj", "sync");
			b.putString("__action", "sync");
			b.putBoolean("loadcontent", loadContent);
			b.putBoolean("loadimage", loadImage);
			b.putBoolean("ignorets", ignoreTs);
			dispatchAction(b);
		}

		public void switchApp(String name) {
			ReaderConfig.refresh(SyncService.this);
		}

		public void forceSync() {
			ReaderConfig.getInstance(SyncService.this).setForceSyncComps(true);
			if (syncTaskId < 0) syncAll(false, false, true);
		}

		public void switchProxy(String proxy) {
			int i = proxy == null ? -1 : proxy.lastIndexOf(':');
			ProxyConfig.getInstance(SyncService.this).setProxy(i > 0 ? proxy.substring(0, i) : null,
					i > 0 ? Integer.parseInt(proxy.substring(i + 1)) : -1);
		}

		public void cancelAll() {
			dispatcher.cancelAll();
			pending.clear();
			syncTaskId = -1;
		}

		public void resetSyncTime() {
			ReaderConfig.getInstance(SyncService.this).resetSyncTs();
		}

		public int dispatchAction(Bundle action) {
			return SyncService.this.dispatchAction(action);
		}

		public void cancelTask(int taskId) {
			dispatcher.cancel(taskId);
			pending.remove(Integer.valueOf(taskId));
			if (taskId == syncTaskId) syncTaskId = -1;
		}
	};

	/** ids of the dispatched tasks whose result has not come back */
	private final ArrayList pending = new ArrayList();

	/** Passes a finished task's result, with its request fields and id, to the main thread. */
	private final class ResultListener implements TaskListener {
		private final Bundle request;
		int taskId = -1;

		ResultListener(Bundle request) {
			this.request = request;
		}

		public synchronized void onResult(AbstractTask task) {
			Bundle data = new Bundle(request);
			data.putAll(task.toBundle());
			data.putInt("taskid", taskId);
			Message msg = handler.obtainMessage();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public static void start(Context context) {
		context.startService(new Intent(context, SyncService.class));
	}

	public static void acquireLock(Context context) {
		synchronized (SyncService.class) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mreader:sync");
			}
			if (!wakeLock.isHeld()) wakeLock.acquire();
		}
	}

	private static void releaseLock() {
		synchronized (SyncService.class) {
			if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
		}
	}

	/** The screens saw a sync end: the started service stops once nothing is left to run. */
	public static void onSyncFinished() {
		SyncService s = instance;
		if (s != null && s.syncTaskId < 0 && s.pending.isEmpty()) {
			releaseLock();
			s.stopSelf();
		}
	}

	/** On the main thread: hands a result to every callback. */
	public static void handleSyncData(SyncService service, Bundle data) {
		service.pending.remove(Integer.valueOf(data.getInt("taskid")));
		if ("sync".equals(data.getString("__obj")) && "sync".equals(data.getString("__action"))
				&& data.getInt("taskid") == service.syncTaskId) {
			service.syncTaskId = -1;
			if (data.getInt("errcode") == 0) {
				ReaderConfig conf = ReaderConfig.getInstance(service);
				conf.lastSyncTs = System.currentTimeMillis();
				conf.saveSettings();
			}
		}
		Object[] cbs;
		synchronized (service.callbacks) {
			cbs = service.callbacks.toArray();
		}
		for (int i = 0; i < cbs.length; i++) {
			try {
				((ISyncServiceCallback) cbs[i]).onCallback(data);
			} catch (Exception e) {
				Log.e(TAG, "callback", e);
			}
		}
		if (service.pending.isEmpty()) releaseLock();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new SyncHandler(this);
		dispatcher = TaskDispatcher.getInstance();
		syncActions = new SyncActionHandler(dispatcher);
		compActions = new ComponentActionHandler(dispatcher);
		sysActions = new SystemActionHandler(dispatcher);
		otherActions = new StatisticsDownloadHandler(dispatcher);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null && extras.getString("__obj") != null) {
			dispatchAction(extras);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releaseLock();
		if (instance == this) instance = null;
		super.onDestroy();
	}

	/** Routes a request on __obj to its handler; returns the task id, -1 if not run. */
	final int dispatchAction(Bundle action) {
		if (action == null) return -1;
		String obj = action.getString("__obj");
		ActionHandler h = "sync".equals(obj) ? syncActions : "comp".equals(obj) ? compActions
				: "sys".equals(obj) ? sysActions : "others".equals(obj) ? otherActions : null;
		if (h == null) {
			Log.e(TAG, "Unrecognized object: " + obj);
			return -1;
		}
		ResultListener listener = new ResultListener(action);
		int id;
		synchronized (listener) {
			id = h.handle(this, action, listener);
			listener.taskId = id;
		}
		if (id >= 0) {
			pending.add(Integer.valueOf(id));
			if ("sync".equals(obj) && "sync".equals(action.getString("__action"))) syncTaskId = id;
		}
		return id;
	}
}
