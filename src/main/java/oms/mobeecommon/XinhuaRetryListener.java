package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.XinhuaView;

public final class XinhuaRetryListener implements DialogInterface.OnClickListener {
  private XinhuaView view;

  public XinhuaRetryListener(XinhuaView argView) {
    this.view = argView;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.view.syncHelper.syncAll(true, true, true);
    this.view.setProgressVisible(this.view.syncHelper.isSyncing());
  }
}
