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

	boolean isPrepared() throws RemoteException;

	boolean isActive() throws RemoteException;

	long getComponentTime() throws RemoteException;

	void switchOption(boolean loadContent, boolean loadImage, boolean ignoreTs) throws RemoteException;

	void switchApp(String name) throws RemoteException;

	void setPolicy() throws RemoteException;

	void switchProxy(String proxy) throws RemoteException;

	void clearCache() throws RemoteException;

	void clearDb() throws RemoteException;

	int dispatchAction(Bundle action) throws RemoteException;

	void callAlert(int taskId) throws RemoteException;
}
