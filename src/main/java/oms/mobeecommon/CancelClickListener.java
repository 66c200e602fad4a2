/*
 * Closes the push settings screen with a cancelled result for whichever activity started it for a
 * result.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.view.View;

import oms.mspaces.view.PushSetView;

public final class CancelClickListener implements View.OnClickListener {
	private PushSetView setView;

	public CancelClickListener(PushSetView view) {
		setView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		// Set before finish() so the result is in place when the activity closes.
		setView.setResult(Activity.RESULT_CANCELED);
		setView.finish();
	}
}
