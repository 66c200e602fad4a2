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
	public final void removeSyncCallback(ISyncServiceCallback s) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeStrongBinder(s != null ? s.asBinder() : null);
			remote.transact(SyncServiceStub.TRANSACTION_removesynccb, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#isPrepared()
	 */
	@Override
	public final boolean isPrepared() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_prepared, param, reply, 0);
			reply.readException();
			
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
			
			return reply.readLong();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#setPolicy()
	 */
	@Override
	public final void setPolicy() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_setpolicy, param, reply, 0);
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
	public final void setSyncCallback(ISyncServiceCallback s) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeStrongBinder(s != null ? s.asBinder() : null);
			remote.transact(SyncServiceStub.TRANSACTION_setsynccb, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#switchOption(boolean, boolean, boolean)
	 */
	@Override
	public final void switchOption(boolean flag, boolean flag1, boolean flag2) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeInt(flag ? 1 : 0);
			param.writeInt(flag1 ? 1 : 0);
			param.writeInt(flag2 ? 1 : 0);
			remote.transact(SyncServiceStub.TRANSACTION_switchoption, param, reply, 0);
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
	public final void switchProxy(String s) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeString(s);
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
	public final void switchApp(String s) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeString(s);
			remote.transact(SyncServiceStub.TRANSACTION_switchapp, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#clearCache()
	 */
	@Override
	public final void clearCache() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_clearcache, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#clearDb()
	 */
	@Override
	public final void clearDb() throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			remote.transact(SyncServiceStub.TRANSACTION_cleardb, param, reply, 0);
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
	public final int dispatchAction(Bundle p) throws RemoteException{
		
		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			if (p != null) {
				
				param.writeInt(1);
				p.writeToParcel(param, 0);
			} else {
				
				param.writeInt(0);
			}

			remote.transact(SyncServiceStub.TRANSACTION_dispatchaction, param, reply, 0);
			
			reply.readException();

			return reply.readInt();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}

	/* (non-Javadoc)
	 * @see oms.mspaces.services.ISyncService#callAlert(int)
	 */
	@Override
	public final void callAlert(int a) throws RemoteException{

		Parcel param = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			
			param.writeInterfaceToken("oms.mspaces.services.ISyncService");
			param.writeInt(a);
			remote.transact(SyncServiceStub.TRANSACTION_callalert, param, reply, 0);
			reply.readException();
			
		} finally {
			
			reply.recycle();
			param.recycle();
		}
	}
}
