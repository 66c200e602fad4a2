/*
 * Listens for data connection events for a DownloadService. It logs a failed open and copies proxy
 * changes into the shared ProxyConfig, which it reaches through the service's application context.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.core.task.update.DownloadService;
import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

public final class DataConnectionCallback extends OpenDataConnectionIfc.Callback {
    private DownloadService service;

    /**
     * Constructor.
     * @param downloadService service
     */
    public DataConnectionCallback(DownloadService downloadService) {
        super();
        this.service = downloadService;
    } // DataConnectionCallback()

    /**
     * @see OpenDataConnectionIfc.Callback#openDataConnectionEnd(int, String)
     */
    @Override
    public final void openDataConnectionEnd(int err, String str) {
        // call the base implementation
        super.openDataConnectionEnd(err, str);
        // A non-zero error code is only logged; nothing is retried here.
        if (err != 0) {
            Log.e("DownloadService", "Failed to open DataConnection");
        } // if
    }

    /**
     * proxyChanged().
     * @see OpenDataConnectionIfc.Callback#proxyChanged(boolean, String, int)
     */
    @Override
    public final void proxyChanged(boolean change, String addrstr, int port) {
        // call base method.
        super.proxyChanged(change, addrstr, port);

        // When the proxy changes, the new address and port are stored. Otherwise the proxy is
        // cleared by storing a null host and port -1.
        if (change == true) {
            ProxyConfig.getInstance(this.service.getApplicationContext())
                .setProxy(addrstr, port);
        } else {
            ProxyConfig.getInstance(this.service.getApplicationContext())
                .setProxy(null, -1);
        }
    } // proxyChanged()
}
