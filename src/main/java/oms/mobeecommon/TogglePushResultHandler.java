/*
 * Handles the server's answer to a TogglePushTask request. An empty body sets error -5. A
 * non-empty body counts as success without being read.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.R;

/**
 * Toggle push handler.
 */

final class TogglePushResultHandler extends HttpResponseHandler {
    private TogglePushTask owner = null;

    /**
     * Constructor.
     */
    TogglePushResultHandler(TogglePushTask task) {
        super();
        this.owner = task;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        if (!this.owner.checkResponse(this)) {
            // The content of a non-empty body is not checked; its presence alone counts as
            // success.
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
            } // if
            else {
                Log.e("TogglePushTask", "Server return empty data");
                this.owner.setError(-5, this.owner.context.getString(R.string.operation_failed) + " empty");
            } // else
        } // if
    }
}
