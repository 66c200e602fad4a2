/*
 * Handles the response to a SyncCompIconTask request. It stores a non-empty body as the icon of
 * the owner's component and sets error -5 when the body is empty.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.R;

/**
 * SyncCompIconTask callback.
 */

final class SyncCompIconCallback extends HttpResponseHandler {
    private SyncCompIconTask owner = null;

    /**
     * Constructor.
     */
    SyncCompIconCallback(SyncCompIconTask task) {
        super();
        this.owner = task;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        // The body is stored only when the owner's checkResponse returns false.
        if (!this.owner.checkResponse(this)) {
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
                // write the file to database.
                DataHelper.saveIcon(this.owner.context.getContentResolver(), this.owner.componentId, this.responseBody);
            } else {
                Log.e("SyncCompIconTask", "Server return empty data");
                this.owner.setError(-5, this.owner.context.getString(R.string.operation_failed) + " empty");
            }
        }
    }
}
