package oms.mobeecommon;

import android.widget.RadioGroup;

import oms.mspaces.view.PushSetView;

public final class PushSetRadioListener implements RadioGroup.OnCheckedChangeListener {
  private PushSetView view;

  public PushSetRadioListener(PushSetView argView) {
    this.view = argView;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    checkedId = group.getCheckedRadioButtonId();
    PushSetView.getTimeSetView(this.view).setEnabled(R.id.radio_method_none != checkedId);
    switch (checkedId) {
    case R.id.radio_method_none:
      PushSetView.setMethod(this.view, -1);
      break;

    case R.id.radio_method_daily:
      PushSetView.setMethod(this.view, 0);
      break;

    case R.id.radio_method_hourly:
      PushSetView.setMethod(this.view, 2);
      break;

    case R.id.radio_method_auto:
      PushSetView.setMethod(this.view, 3);
      break;
    }
  }
}
