/*
 * Switches the push management layout according to the enable group's checked button. When
 * man_to_disable is checked, it hides the method group and save button and shows the add button.
 * Any other selection, including none (-1), does the reverse.
 */
package oms.mobeecommon;

import android.view.View;
import android.widget.RadioGroup;

import oms.mspaces.R;
import oms.mspaces.view.PushManagementView;

public final class RadioModeListener implements RadioGroup.OnCheckedChangeListener {
	private PushManagementView manageView;
	
	public RadioModeListener(PushManagementView view) {
		manageView = view;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup arg0, int checkedId) {
		int sel = PushManagementView.getEnableGroup(manageView).getCheckedRadioButtonId();
		if (sel == R.id.man_to_disable) {
			PushManagementView.getMethodGroup(manageView).setVisibility(View.GONE);
			PushManagementView.getAddButton(manageView).setVisibility(View.VISIBLE);
			// The save button is made INVISIBLE, keeping its space, while the add button and
			// method group use GONE and give theirs up.
			PushManagementView.getSaveButton(manageView).setVisibility(View.INVISIBLE);
		} else {
			PushManagementView.getMethodGroup(manageView).setVisibility(View.VISIBLE);
			PushManagementView.getAddButton(manageView).setVisibility(View.GONE);
			PushManagementView.getSaveButton(manageView).setVisibility(View.VISIBLE);
		}
	}
}
