package oms.mspaces.services;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Mspaces服务接口（SyncServiceStub / SyncServiceProxy）
 */
public interface ISyncService extends IInterface {

	void setSyncCallback(ISyncServiceCallback cb) throws RemoteException;

	void removeSyncCallback(ISyncServiceCallback cb) throws RemoteException;

	boolean isSyncing() throws RemoteException;

	boolean isActive() throws RemoteException;

	long getComponentTime() throws RemoteException;

	void syncAll(boolean loadContent, boolean loadImage, boolean ignoreTs) throws RemoteException;

	void switchApp(String name) throws RemoteException;

	void forceSync() throws RemoteException;

	void switchProxy(String proxy) throws RemoteException;

	void cancelAll() throws RemoteException;

	void resetSyncTime() throws RemoteException;

	int dispatchAction(Bundle action) throws RemoteException;

	void cancelTask(int taskId) throws RemoteException;
}
