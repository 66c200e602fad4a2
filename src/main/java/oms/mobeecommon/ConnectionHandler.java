package oms.mobeecommon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * DataConnectionManager's task thread: opens the data connection before the
 * first task, then runs each task sent to it; the tasks post their own results.
 */
final class ConnectionHandler extends Handler {
	private DataConnectionManager manager;

	ConnectionHandler(DataConnectionManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (manager.firstRun) {
			DataConnectionManager.resetFirstRun(manager, false);
			DataConnectionManager.openDataConnection(manager);
		}
		((AbstractTask) msg.obj).execute();
	}
}
