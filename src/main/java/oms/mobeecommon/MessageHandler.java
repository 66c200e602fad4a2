/*
 * Turns message codes into calls on App, running on the thread of the Looper the handler is bound
 * to. Null messages, and any message that arrives after App reports itself destroyed, are logged
 * and dropped.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import oms.mspaces.App;

public final class MessageHandler extends Handler {
	public MessageHandler(App app) {
		this.app = app;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg == null) {
			Log.e(App.getTag(), "null message...");
			return;
		}

		if (App.getDestroyed(this.app)) {
			Log.e(App.getTag(), "Activity is destroyed...");
			return;
		}
		// Unlisted codes do nothing. StartupTask posts code 11, and only code 15 reads the
		// message's Bundle.
		switch (msg.what) {
		case 14:
			App.showExitConfirm(this.app);
			break;
		case 17:
			App.routeFromIntent(this.app);
			break;
		case 12:
			App.handleUserChange(this.app);
			break;
		case 19:
			App.handleFileTooLarge(this.app);
			break;
		case 18:
			App.handleFilePathChange(this.app);
			break;
		case 13:
			App.handleRegionChange(this.app);
			break;
		case 11:
			App.checkStartup(this.app);
			break;
		case 15:
			App.updateProgress(this.app, msg.getData());
			break;
		case 16:
			App.dismissProgress(this.app);
		}
	}

	private App app;
}
