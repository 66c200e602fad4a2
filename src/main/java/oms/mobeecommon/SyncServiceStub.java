/*
 * Server side of the ISyncService Binder interface. A subclass supplies the service methods, and
 * onTransact decodes each incoming code, reads the arguments in the order SyncServiceProxy writes
 * them, calls the matching method and writes the reply. asInterface picks the route for callers: a
 * binder from the same process yields the stub itself, and any other binder is wrapped in a
 * SyncServiceProxy. The transaction codes are the shared contract between the two classes.
 */
package oms.mobeecommon;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oms.mspaces.services.ISyncService;
import oms.mspaces.services.ISyncServiceCallback;

/**
 * Mspaces服务对外存根接口
 */
public abstract class SyncServiceStub extends Binder implements ISyncService {

	/** 事务编号 */
	static final int TRANSACTION_setsynccb = 1;
	/**
	 * These codes must stay identical in proxy and stub, and each method has its own. They start
	 * at 1, the first value Binder leaves for user transactions.
	 */
	static final int TRANSACTION_removesynccb = 2;
	static final int TRANSACTION_syncing = 3;
	static final int TRANSACTION_active = 4;
	static final int TRANSACTION_componenttime = 5;
	static final int TRANSACTION_syncall = 6;
	static final int TRANSACTION_switchapp = 7;
	static final int TRANSACTION_forcesync = 8;
	static final int TRANSACTION_switchproxy = 9;
	static final int TRANSACTION_cancelall = 10;
	static final int TRANSACTION_resetsynctime = 11;
	static final int TRANSACTION_dispatchaction = 12;
	static final int TRANSACTION_canceltask = 13;

	/**
	 * 构造函数
	 */
	public SyncServiceStub() {
		
		// Registering this object under the descriptor lets queryLocalInterface return it in the
		// same process, so asInterface skips the proxy and calls run directly.
		attachInterface(this, "oms.mspaces.services.ISyncService");
	}
	
	/**
	 * 从Binder对象获得接口
	 * 
	 * @param obj 用于转换成接口的Binder对象
	 * @return 接口
	 */
	public static ISyncService asInterface(IBinder obj)
    {
        // A null binder yields null rather than a proxy.
        if (obj == null) {
            return null;
        }
        
        IInterface iface = obj.queryLocalInterface("oms.mspaces.services.ISyncService");
        
        // The instanceof check means a local object registered under this descriptor without
        // implementing ISyncService still gets a proxy.
        if (iface != null && iface instanceof ISyncService) {
            
        	return (ISyncService) iface;
        }
        
        return new SyncServiceProxy(obj);
    }

	/* (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public IBinder asBinder() {
		
		return this;
	}

	/* (non-Javadoc)
	 * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) throws RemoteException {
		
		switch (code) {
		// INTERFACE_TRANSACTION is the framework's descriptor query. It is answered with the
		// descriptor string and needs no token check.
		case INTERFACE_TRANSACTION: {
			
			reply.writeString("oms.mspaces.services.ISyncService");
			return true;
		}
		case TRANSACTION_setsynccb:{
			
			// enforceInterface reads the token the proxy wrote first and throws if it is not this
			// descriptor, before any argument is read.
			data.enforceInterface("oms.mspaces.services.ISyncService");
			
			ISyncServiceCallback cb = BundleCallback.asInterface(data.readStrongBinder());
			this.setSyncCallback(cb);
			// writeNoException must come before any result, because the proxy calls readException
			// before reading values.
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_removesynccb:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			ISyncServiceCallback cb = BundleCallback.asInterface(data.readStrongBinder());
			this.removeSyncCallback(cb);
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_syncing:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			boolean syncing = this.isSyncing();
			reply.writeNoException();
			// Booleans are written as 1 or 0 to match the proxy's nonzero test.
			reply.writeInt(syncing ? 1 : 0);
			
			return true;
		}
		case TRANSACTION_active:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			boolean active = this.isActive();
			reply.writeNoException();
			reply.writeInt(active ? 1 : 0);
			
			return true;
		}
		case TRANSACTION_componenttime:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			long lt = this.getComponentTime();
			reply.writeNoException();
			reply.writeLong(lt);
			
			return true;
		}
		case TRANSACTION_syncall:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			boolean loadContent = data.readInt() != 0;
			boolean loadImage = data.readInt() != 0;
			boolean ignoreTs = data.readInt() != 0;
			this.syncAll(loadContent, loadImage, ignoreTs);
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_switchapp:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			String name = data.readString();
			this.switchApp(name);
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_forcesync:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			this.forceSync();
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_switchproxy:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			String proxy = data.readString();
			this.switchProxy(proxy);
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_cancelall:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			this.cancelAll();
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_resetsynctime:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			this.resetSyncTime();
			reply.writeNoException();
			
			return true;
		}
		case TRANSACTION_dispatchaction:{
				
			data.enforceInterface("oms.mspaces.services.ISyncService");
			Bundle bundle = null;
			// The leading int mirrors the proxy's marker: 0 means the caller sent a null Bundle;
			// otherwise the Bundle follows in the parcel.
			if (data.readInt() != 0){
				
				bundle = Bundle.CREATOR.createFromParcel(data);
			}else{
				
				bundle = null;
			}
			int taskId = this.dispatchAction(bundle);
			reply.writeNoException();
			// The int returned by the subclass is sent back unchanged.
			reply.writeInt(taskId);
			
			return true;
		}
		case TRANSACTION_canceltask:{
			
			data.enforceInterface("oms.mspaces.services.ISyncService");
			
			int taskId = data.readInt();
			this.cancelTask(taskId);
			reply.writeNoException();
			
			return true;
		}
		default: {
			
			// Unknown codes go to Binder's default handling, which returns false for codes it does
			// not recognize.
			return super.onTransact(code, data, reply, flags);
		}
		}
	}
}
