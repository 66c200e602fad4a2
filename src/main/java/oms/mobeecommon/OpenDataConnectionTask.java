/*
 * Opens the mobile data connection through the connection object held by the shared
 * DataConnectionHolder. It is a fire-and-forget task: failures and a missing connection object are
 * only logged.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.uclientcommon.dataconnection.OpenDataConnectionIfc;

/**
 * A task to open data connection.
 */

public final class OpenDataConnectionTask extends AbstractTask {

    /**
     * Constructor.
     */
    public OpenDataConnectionTask() {
        super();
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        OpenDataConnectionIfc dataConnecter = DataConnectionHolder.getInstance().getConnection();
        // The holder may have no connection yet, in which case the task just logs and does
        // nothing.
        if (dataConnecter != null) {
            try {
                dataConnecter.openDataConnection();
            } catch (Exception e) {
                Log.e("OpenDataConnectionTask", "Error in open data connection", e);
            } // catch
        } else {
            Log.e("OpenDataConnectionTask", "Connecter is null !!");
        } // else
    }

}
