/*
 * On the Back key, dismisses the disclaimer dialog if App still holds one and then finishes the
 * activity.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.view.KeyEvent;

import oms.mspaces.App;

public final class DismissKeyListener implements DialogInterface.OnKeyListener {
	public DismissKeyListener(App app) {
		this.app = app;
	}

	@Override
	public final boolean onKey(DialogInterface dlg, int keyCode,
			KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (App.getDisclaimerDialog(this.app) != null) {
				App.getDisclaimerDialog(this.app).dismiss();
			}
			this.app.finish();
		}

		// Returns false for every key, Back included, so the event is never marked as consumed.
		return false;
	}
	
	private App app;
}
