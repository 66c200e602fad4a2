/*
 * Closes the given activity on any click, whichever view was clicked.
 */
package oms.mobeecommon;

import android.app.Activity;
import android.view.View;

public final class FinishClickListener2 implements View.OnClickListener {
	private Activity manageView;
	
	public FinishClickListener2(Activity view) {
		manageView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		manageView.finish();
	}
}
