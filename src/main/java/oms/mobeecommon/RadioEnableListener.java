/*
 * Disables the time button only while the method group's checked button is man_single. The checked
 * id is read from the method group itself, not taken from the callback's arguments.
 */
package oms.mobeecommon;

import android.widget.RadioGroup;

import oms.mspaces.R;
import oms.mspaces.view.PushManagementView;

public final class RadioEnableListener implements RadioGroup.OnCheckedChangeListener {
	private PushManagementView manageView;
	
	public RadioEnableListener(PushManagementView view) {
		manageView = view;
	}

	@Override
	public final void onCheckedChanged(RadioGroup arg0, int checkedId) {
		int sel = PushManagementView.getMethodGroup(manageView).getCheckedRadioButtonId();
		PushManagementView.getTimeButton(manageView).setEnabled(sel != R.id.man_single);
	}
}
