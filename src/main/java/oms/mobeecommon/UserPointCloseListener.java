package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.UserPointView;

public final class UserPointCloseListener implements View.OnClickListener {
  private UserPointView view;

  public UserPointCloseListener(UserPointView argView) {
    this.view = argView;
  }

  @Override
  public final void onClick(View v) {
    this.view.finish();
  }
}
