package oms.mspaces.services;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Mspaces服务结果回调接口
 */
public interface ISyncServiceCallback extends IInterface {

	void onCallback(Bundle result) throws RemoteException;
}
