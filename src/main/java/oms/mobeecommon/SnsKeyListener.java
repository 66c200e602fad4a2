/*
 * When Back reaches the SNS dialog, dismisses the held dialog if there is one and closes the
 * screen. onKey returns false for every key, so no key is reported as consumed.
 */
package oms.mobeecommon;

import android.content.DialogInterface;
import android.view.KeyEvent;

import oms.mspaces.view.sns.SnsListView;

public final class SnsKeyListener implements DialogInterface.OnKeyListener {
	private SnsListView view;
	
	public SnsKeyListener(SnsListView view) {
		this.view = view;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (null != SnsListView.getDialog(view)) SnsListView.getDialog(view).dismiss();
			view.finish();
			break;
		default:
			break;
		}
		return false;
	}
}
