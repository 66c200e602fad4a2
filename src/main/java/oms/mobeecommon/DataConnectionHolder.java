/*
 * Eagerly created singleton that holds one shared data connection, set by one caller and read by
 * others through getInstance; set and get take no lock.
 */
package oms.mobeecommon;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public final class DataConnectionHolder {
	
	private static DataConnectionHolder instance = new DataConnectionHolder();
	
	private OpenDataConnectionIfc connection = null;
	
	private DataConnectionHolder() {
	}

	public static DataConnectionHolder getInstance() {
		return instance;
	}
	
	public final void setConnection(OpenDataConnectionIfc con) {
		this.connection = con;
	}
	
	public synchronized final void setBusy(boolean isBusy) {
	}
	
	public final OpenDataConnectionIfc getConnection() {
		return this.connection;
	}

}
