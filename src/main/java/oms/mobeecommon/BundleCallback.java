package oms.mobeecommon;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import oms.mspaces.services.ISyncServiceCallback;

/**
 * 服务结果回调存根（服务与界面同进程，结果Bundle不经过打包传递）
 */
public abstract class BundleCallback extends Binder implements ISyncServiceCallback {

	public BundleCallback() {
		attachInterface(this, "oms.mspaces.services.ISyncServiceCallback");
	}

	public static ISyncServiceCallback asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iface = obj.queryLocalInterface("oms.mspaces.services.ISyncServiceCallback");
		return (iface instanceof ISyncServiceCallback) ? (ISyncServiceCallback) iface : null;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public abstract void onCallback(Bundle result) throws RemoteException;
}
