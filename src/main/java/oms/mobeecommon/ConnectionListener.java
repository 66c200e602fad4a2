package oms.mobeecommon;

import android.content.Context;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

/**
 * DataConnectionManager's data connection callback: takes the proxy the
 * connection reports.
 */
final class ConnectionListener extends OpenDataConnectionIfc.Callback {
	private Context context;

	ConnectionListener(DataConnectionManager manager, Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void proxyChanged(boolean change, String addrstr, int port) {
		super.proxyChanged(change, addrstr, port);
		if (change) {
			ProxyConfig.getInstance(context).setProxy(addrstr, port);
		} else {
			ProxyConfig.getInstance(context).setProxy(null, -1);
		}
	}
}
