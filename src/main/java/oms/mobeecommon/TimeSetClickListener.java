/*
 * Opens the time picker screen from push management for a result with request code 1. It passes
 * the current hour, minute and interval under the keys p_tmnowH, p_tmnowM and p_itvlnow, the same
 * keys the push settings screen uses.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import oms.mspaces.view.PushManagementView;
import oms.mspaces.view.PushTimeSetView;

public final class TimeSetClickListener implements View.OnClickListener {
	private PushManagementView manageView;
	
	public TimeSetClickListener(PushManagementView view) {
		manageView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent i = new Intent(manageView, PushTimeSetView.class);
		Bundle timer = new Bundle(3);
		timer.putInt("p_tmnowH", PushManagementView.getHour(manageView));
		timer.putInt("p_tmnowM", PushManagementView.getMinute(manageView));
		timer.putInt("p_itvlnow", PushManagementView.getInterval(manageView));
		i.putExtras(timer);
		manageView.startActivityForResult(i, 1);
	}
}
