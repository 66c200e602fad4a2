package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.PushTimeSetView;

public final class PushTimeSetCancelListener implements View.OnClickListener {
  private PushTimeSetView view;

  public PushTimeSetCancelListener(PushTimeSetView argView) {
    this.view = argView;
  }

  @Override
  public final void onClick(View v) {
    this.view.finish();
  }
}
