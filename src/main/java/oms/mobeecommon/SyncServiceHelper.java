package oms.mobeecommon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import oms.mspaces.R;
import oms.mspaces.services.ISyncService;
import oms.mspaces.services.ISyncServiceCallback;
import oms.mspaces.view.BasicActivity;

public final class SyncServiceHelper {
  public BasicActivity activity = null;
  public ISyncServiceCallback callback = null;
  public Runnable pendingAction = null;
  public boolean bound = false;
  public ISyncService service = null;
  public ServiceConnection connection = new SyncServiceConnection(this);
  public ISyncServiceCallback serviceCallback = new SyncServiceCallback(this);
  boolean authPrompted = true;
  boolean dialogShowing;

  public SyncServiceHelper(BasicActivity activity) {
    this.activity = activity;
  }

  public final int statistics(String sName) {
    Bundle param = new Bundle(3);
    param.putString("__obj", "others");
    param.putString("__action", "statistics");
    param.putString("sName", sName);
    return this.execute(param);
  }

  public final int savePush(String[] pushItems, int pushMethod, String time) {
    Bundle param = new Bundle(3);
    param.putString("__obj", "comp");
    param.putString("__action", "save_push");
    param.putStringArray("push_ids", pushItems);
    param.putInt("push_method", pushMethod);
    param.putString("push_time", time);
    return this.execute(param);
  }

  public final void cancelTask(int taskId) {
    if (this.isConnected()) {
      try {
        this.service.cancelTask(taskId);
        return;
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final int addInvitePoints() {
    Bundle param = new Bundle(2);
    param.putString("__obj", "sys");
    param.putString("__action", "addinvitepoints");
    
    return this.execute(param);
  }

  public final int catList() {
    Bundle param = new Bundle(2);
    param.putString("__obj", "comp");
    param.putString("__action", "catlist");
    return this.execute(param);
  }

  public final void refreshSync() {
    if (this.isConnected()) {
      try {
        this.service.forceSync();
        return;
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final int querySyncList() {
    if (!this.isConnected()) {
      return -1;
    }

    Bundle param = new Bundle(6);
    param.putString("__obj", "comp");
    param.putString("__action", "qsynclist");
    return this.execute(param);
  }

  public final void stopSync() {
    if (this.isConnected()) {
      try {
        this.service.cancelAll();
        return;
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final void resetSyncTime() {
    if (this.isConnected()) {
      try {
        this.service.resetSyncTime();
        return;
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final long getComponentTime() {
    if (!this.isConnected()) {
      return 0;
    }

    try {
      return this.service.getComponentTime();
    }
    catch (Exception e) {
      Log.e("ServiceHelper", "Exception", e);
      return 0;
    }
  }

  public final void registerCallback() {
    if (this.isConnected()) {
      try {
        this.service.setSyncCallback(this.serviceCallback);
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final void unregisterCallback() {
    if (this.isConnected()) {
      try {
        this.service.removeSyncCallback(this.serviceCallback);
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final void release() {
    this.stopSync();
    this.unregisterCallback();
  }

  public final boolean isConnected() {
    return ((this.bound) && (this.service != null));
  }

  public final boolean isSyncing() {
    if (!this.isConnected()) {
      return false;
    }

    try {
      return this.service.isSyncing();
    }
    catch (Exception e) {
      Log.e("ServiceHelper", "Exception", e);
      return false;
    }
  }

  public final int execute(Bundle bundle) {
    if (!this.isConnected()) {
      return -1;
    }

    try {
      return this.service.dispatchAction(bundle);
    }
    catch (Exception e) {
      Log.e("ServiceHelper", "Exception", e);
      return -1;
    }
  }

  public final void syncAll(boolean loadContent, boolean loadImage, boolean ignoreTs) {
    if (this.isConnected()) {
      try {
        this.service.syncAll(loadContent, loadImage, ignoreTs);
        return;
      }
      catch (Exception e) {
        Log.e("ServiceHelper", "Exception", e);
      }
    }
  }

  public final int syncComp(String url, boolean ordered, boolean loadContent, boolean loadImage, boolean isAutoSync) {
    Log.d("ServiceHelper", "[L] sync comp start...");
    Bundle bundle = new Bundle(10);
    bundle.putString("__obj", "sync");
    bundle.putString("__action", "comp");
    bundle.putString("url", url);
    bundle.putBoolean("ordered", ordered);
    bundle.putBoolean("loadcontent", loadContent);
    bundle.putBoolean("loadimage", loadImage);
    bundle.putBoolean("ignorets", true);
    return this.execute(bundle);
  }

  public final int mtDownload(String url, String uri, boolean resumeLastDownload, boolean doProgressCall, String flowTag) {
    Bundle b = new Bundle(7);
    b.putString("__obj", "others");
    b.putString("__action", "mt_download");
    b.putString("url", url);
    b.putString("uri", uri);
    b.putBoolean("resume_last_download", resumeLastDownload);
    b.putBoolean("do_progress_call", doProgressCall);
    b.putString("flowtag", flowTag);
    return this.execute(b);
  }

  public final int syncItem(String url, String compId, String fileId, boolean bolImgList, boolean loadImage, boolean loadLastImageFirst) {
    Bundle bundle = new Bundle(6);
    bundle.putString("__obj", "sync");
    bundle.putString("__action", "item");
    bundle.putString("url", url);
    bundle.putString("compid", compId);
    bundle.putString("fileid", fileId);
    bundle.putBoolean("loadSubTxt", false);
    bundle.putBoolean("loadimage", loadImage);
    bundle.putBoolean("loadlastimagefirst", loadLastImageFirst);
    return this.execute(bundle);
  }

  public final int searchComp(String category, String keyword, int page, int pageSize) {
    Bundle param = new Bundle(6);
    param.putString("__obj", "comp");
    param.putString("__action", "search");
    param.putString("catname", category);
    param.putString("keyword", keyword);
    param.putInt("cp_itemsperpage", pageSize);
    param.putInt("cp_pageindex", page);
    return this.execute(param);
  }

  public final int addCompAt(String compId, int pos, int selPos) {
    Bundle param = new Bundle(4);
    param.putString("__obj", "comp");
    param.putString("__action", "add");
    param.putString("compid", compId);
    param.putInt("cp_position", pos);
    param.putInt("cp_attached", selPos);
    return this.execute(param);
  }

  public final int addComp(String compId, int selPos) {
    Bundle param = new Bundle(4);
    param.putString("__obj", "comp");
    param.putString("__action", "add");
    param.putString("compid", compId);
    param.putInt("cp_attached", selPos);
    return this.execute(param);
  }

  public final int deleteComp(String delId) {
    Bundle param = new Bundle(3);
    param.putString("__obj", "comp");
    param.putString("__action", "del");
    param.putString("compid", delId);
    return this.execute(param);
  }

  void showToast(int msgId, String param, int debug) {
    if (this.activity == null || this.activity.isPaused()) {
      return;
    }
    String msg = this.activity.getString(msgId);
    if (param != null && param.length() > 0) {
      msg = msg + " " + param;
    }
    Toast.makeText(this.activity, msg, Toast.LENGTH_SHORT).show();
  }

  public final void showError(int errorCode, String message) {
    if (this.activity != null && !this.activity.isPaused() &&!dialogShowing) {
      dialogShowing = true;
      String okButton = activity.getResources().getString(R.string.button_rebuy_continue);
      Context context = this.activity;
      String errMsg = CacheFile.appendError(message, null);
      ExitDialogClickListener clickListener = new ExitDialogClickListener(this);
      ExitDialogKeyListener keyListener = new ExitDialogKeyListener(this);
      String buttonText = (okButton == null || okButton.length() <= 0) ? context.getResources().getString(R.string.confirm_button_base_text) : okButton;
      AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.error_title).setMessage(errMsg)
          .setPositiveButton(buttonText, clickListener).create();
      if (keyListener != null) {
        dialog.setOnKeyListener(keyListener);
      }
      dialog.show();
	}
  }
          
}
