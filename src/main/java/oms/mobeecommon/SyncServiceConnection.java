package oms.mobeecommon;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class SyncServiceConnection implements ServiceConnection {
  private SyncServiceHelper helper;

  SyncServiceConnection(SyncServiceHelper helper) {
    this.helper = helper;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.helper.service = SyncServiceStub.asInterface(service);
    try {
      this.helper.service.setSyncCallback(this.helper.serviceCallback);
      if (this.helper.pendingAction != null) {
        this.helper.pendingAction.run();
        return;
      }
    }
    catch (Exception e) {
      Log.e("ServiceHelper", "Exception", e);
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
  }
}
