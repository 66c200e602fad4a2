package oms.mobeecommon;

import android.widget.RadioGroup;

import oms.mspaces.R;
import oms.mspaces.view.PushSetView;

public final class PushSetRadioListener implements RadioGroup.OnCheckedChangeListener {
  private PushSetView view;

  public PushSetRadioListener(PushSetView argView) {
    this.view = argView;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    checkedId = group.getCheckedRadioButtonId();
    PushSetView.getTimeButton(this.view).setEnabled(R.id.push_Immediately != checkedId);
    switch (checkedId) {
    case R.id.push_Immediately:
      PushSetView.setMethod(this.view, -1);
      break;

    case R.id.push_set_single:
      PushSetView.setMethod(this.view, 0);
      break;

    case R.id.push_set_first:
      PushSetView.setMethod(this.view, 2);
      break;

    case R.id.push_set_inteval:
      PushSetView.setMethod(this.view, 3);
      break;
    }
  }
}
