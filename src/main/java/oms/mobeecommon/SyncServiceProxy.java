/*
 * Client side of the ISyncService Binder interface: each call packs its arguments into a Parcel,
 * sends them over the remote IBinder with the matching SyncServiceStub transaction code, and
 * unpacks the reply. Every method follows one pattern. It obtains request and reply parcels,
 * writes the interface token, writes arguments in the exact order the stub reads them, transacts,
 * calls readException, reads any result and recycles both parcels in finally. The only state is
 * the remote binder.
 */
package oms.mobeecommon;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oms.mspaces.services.ISyncService;
import oms.mspaces.services.ISyncServiceCallback;

/**
 * Mspaces服务访问代理
 */
final class SyncServiceProxy implements ISyncService {
	
	/** 远程句柄 */
	private IBinder remote;

	/**
	 * 构造函数
	 * 
	 * @param remote 远程句柄
	 */
	SyncServiceProxy(IBinder remote) {
		super();
		
		this.remote = remote;
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#removeSyncCallback(oms.mspaces.services.ISyncServiceCallback)
	 */
	@Override
	public final void removeSyncCallback(ISyncServiceCallback cb) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			// The token lets the stub's enforceInterface confirm that the request targets this
			// interface before reading arguments.
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// A null callback is sent as a null binder rather than skipped, so the stub still
			// finds a binder slot to read.
			param.writeStrongBinder(cb != null ? cb.asBinder() : null);
			// Flag 0 makes this a two-way call: the thread waits for the reply before
			// readException runs.
			remote.transact(SyncServiceStub.TRANSACTION_removesynccb, param, reply, 0);
			// readException rethrows locally any exception the stub recorded. On success the stub
			// wrote no-exception first, so the reply is then positioned at the result.
			reply.readException();
			
		} finally {
			
			reply.recycle();
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#isSyncing()
	 */
	@Override
	public final boolean isSyncing() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_syncing, param, reply, 0);
			reply.readException();
			
			// Booleans travel as ints, and any nonzero value is read as true.
			return reply.readInt() != 0;
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public final IBinder asBinder() {
		
		// Returns the same remote binder the proxy was built with.
		return remote;
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#isActive()
	 */
	@Override
	public final boolean isActive() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_active, param, reply, 0);
			reply.readException();
			
			return reply.readInt() != 0;
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#getComponentTime()
	 */
	@Override
	public final long getComponentTime() throws RemoteException{

		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_componenttime, param, reply, 0);
			reply.readException();
			
			// The reply carries a long, matching the stub's writeLong.
			return reply.readLong();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#forceSync()
	 */
	@Override
	public final void forceSync() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// forceSync, cancelAll and resetSyncTime send only the token and return nothing.
			// readException is still needed so that remote failures surface here.
			remote.transact(SyncServiceStub.TRANSACTION_forcesync, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#setSyncCallback(oms.mspaces.services.ISyncServiceCallback)
	 */
	@Override
	public final void setSyncCallback(ISyncServiceCallback cb) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeStrongBinder(cb != null ? cb.asBinder() : null);
			remote.transact(SyncServiceStub.TRANSACTION_setsynccb, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#syncAll(boolean, boolean, boolean)
	 */
	@Override
	public final void syncAll(boolean loadContent, boolean loadImage, boolean ignoreTs) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// The three flags go as ints in this order, and the stub reads them back in the same
			// order, so reordering either side swaps the flags.
			param.writeInt(loadContent ? 1 : 0);
			param.writeInt(loadImage ? 1 : 0);
			param.writeInt(ignoreTs ? 1 : 0);
			remote.transact(SyncServiceStub.TRANSACTION_syncall, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#switchProxy(java.lang.String)
	 */
	@Override
	public final void switchProxy(String proxy) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// The string may be null: Parcel.writeString accepts null, and the stub's readString
			// returns it as null.
			param.writeString(proxy);
			remote.transact(SyncServiceStub.TRANSACTION_switchproxy, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#switchApp(java.lang.String)
	 */
	@Override
	public final void switchApp(String name) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeString(name);
			remote.transact(SyncServiceStub.TRANSACTION_switchapp, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#cancelAll()
	 */
	@Override
	public final void cancelAll() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_cancelall, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#resetSyncTime()
	 */
	@Override
	public final void resetSyncTime() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_resetsynctime, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#dispatchAction(android.os.Bundle)
	 */
	@Override
	public final int dispatchAction(Bundle action) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// A leading 1 or 0 marks whether a Bundle follows, so a null action reaches the stub
			// as null instead of an empty Bundle.
			if (action != null) {
				
				param.writeInt(1);
				action.writeToParcel(param, 0);
			} else {
				
				param.writeInt(0);
			}

			remote.transact(SyncServiceStub.TRANSACTION_dispatchaction, param, reply, 0);
			
			reply.readException();

			// The int returned is the task id produced by the remote dispatchAction.
			return reply.readInt();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#cancelTask(int)
	 */
	@Override
	public final void cancelTask(int taskId) throws RemoteException{

		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			// Only the task id is sent; the remote side decides what cancelling does.
			param.writeInt(taskId);
			remote.transact(SyncServiceStub.TRANSACTION_canceltask, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}
}
