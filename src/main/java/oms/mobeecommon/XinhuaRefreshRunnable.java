package oms.mobeecommon;

import oms.mspaces.view.XinhuaView;

public final class XinhuaRefreshRunnable implements Runnable {
  private XinhuaView view;

  public XinhuaRefreshRunnable(XinhuaView argView) {
    this.view = argView;
  }

  @Override
  public final void run() {
    this.view.setProgressVisible((this.view.syncHelper.isSyncing()) || (!DeviceRuntime.cacheMap.isEmpty()) || (XinhuaView.getPushTaskId(this.view) >= 0));
    ((FavoriteListAdapter)this.view.listView.getAdapter()).notifyDataSetChanged();
  }
}
