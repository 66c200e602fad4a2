package oms.mobeecommon;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import oms.mspaces.R;
import oms.mspaces.services.SyncService;

final class SyncServiceCallback extends BundleCallback {
  private SyncServiceHelper helper;

  SyncServiceCallback(SyncServiceHelper helper) {
    this.helper = helper;
  }

  @Override
  public final void onCallback(Bundle param) throws RemoteException {
    do {
      if ((param == null) || (helper.activity == null) || (helper.activity.isPaused())) break;
      String objName = param.getString("__obj");
      String actionName = param.getString("__action");
      int retCode = param.getInt("errcode", 0);
      String errMsg = param.getString("errmsg");
      Log.d("ServiceHelper", "@@ callback. action: " + actionName + "; errCode: " + retCode);

      boolean toastError = false;
      if ("sys".equals(objName)) {
        if ("ntf".equals(actionName)) {
          int ntfcode = param.getInt("ntfcode");
          switch (ntfcode) {
            case 2:
              if (retCode != 0) {
                helper.showToast(R.string.toast_auto_sync_failed, CacheFile.appendError(errMsg, null), 0);
              }
            break;
            case 3:
              helper.showToast(R.string.toast_sync_item_succ, null, 0);
              break;
            case 4:
              helper.showToast(R.string.toast_need_refresh, null, 0);
              break;
          }
          break;
        } else if ("checkversion".equals(actionName)) {
          if (retCode == 0) {
            DeviceRuntime.pendingBundle = param;
            long tm = System.currentTimeMillis();
            ReaderConfig conf = ReaderConfig.getInstance(helper.activity);
            conf.lastShowSysDlgTs = tm;
            conf.saveSettings();
            break;
          }
        } else if ("checkreccomp".equals(actionName)) {
        	if(retCode == 0)
        		DeviceRuntime.savedBundle = param;        	        		
        }else if("getnoitfication".equals(actionName)){
        	if(retCode == 0)
        		DeviceRuntime.lastBundle = param;
        }
      } else if ("sync".equals(objName)) {
        if ("sync".equals(actionName)) {
          if (retCode == 0) {
            helper.showToast(R.string.toast_appext_installed, null, 0);
            SyncService.onSyncFinished();
            break;
          }
          helper.showToast(R.string.toast_appext_install_failed, CacheFile.appendError(errMsg, null), 0);
        } else if ("push".equals(actionName)) {
          if (retCode == 0) {
            helper.showToast(R.string.toast_push_succ, null, 0);
            break;
          }
          helper.showToast(R.string.toast_push_fail, CacheFile.appendError(errMsg, null), 0);
        }
      } else if (("comp".equals(objName)) && ("search".equals(actionName))) toastError = true;
      
      switch (retCode) {
      case 0:
    	break;
      case -6:
    	if (helper.authPrompted) {
    	  Log.e("ServiceHelper", "need authority");
    	  ApkDownloader.launchAccountLogin(helper.activity);
    	  helper.authPrompted = false;
    	}
    	break;
	  case -7:
	  case -8:
		break;
      default:
        if (toastError)
          helper.showError(retCode, errMsg);
        break;
      }
    } while (false);
    
    if (this.helper.callback != null)
      this.helper.callback.onCallback(param);
  }
}
