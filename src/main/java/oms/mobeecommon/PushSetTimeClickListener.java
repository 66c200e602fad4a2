/*
 * Opens the time picker screen for a result with request code 110. It passes the settings screen's
 * current hour, minute and interval under the keys p_tmnowH, p_tmnowM and p_itvlnow.
 */
package oms.mobeecommon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import oms.mspaces.view.PushSetView;
import oms.mspaces.view.PushTimeSetView;

public final class PushSetTimeClickListener implements View.OnClickListener {
	private PushSetView setView;

	public PushSetTimeClickListener(PushSetView view) {
		setView = view;
	}
	
	@Override
	public final void onClick(View arg0) {
		Intent i = new Intent(setView, PushTimeSetView.class);
		// The constructor argument is only an initial capacity hint; it does not limit how many
		// entries the bundle holds.
		Bundle timer = new Bundle(4);
		timer.putInt("p_tmnowH", PushSetView.getHour(setView));
		timer.putInt("p_tmnowM", PushSetView.getMinute(setView));
		int itvl = PushSetView.getInterval(setView);
		timer.putInt("p_itvlnow", itvl);
		i.putExtras(timer);
		setView.startActivityForResult(i, 110);
	}
}
