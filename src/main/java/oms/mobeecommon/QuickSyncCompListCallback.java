/*
 * Handles the response to QuickSyncCompListTask's component list request. It parses a non-empty
 * body into the owner's database, and sets error -5 on a parse failure or an empty body.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;

import oms.mspaces.R;

/**
 * Response handler.
 */

final class QuickSyncCompListCallback extends HttpResponseHandler {
    private QuickSyncCompListTask owner = null;

    /**
     * Constructor.
     */
    QuickSyncCompListCallback(QuickSyncCompListTask owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        // The body is handled only when the owner's checkResponse returns false; otherwise nothing
        // more is done here.
        if (!this.owner.checkResponse(this)) {
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(this.responseBody);
                // No component id is passed, so the whole list is processed.
                if (!this.owner.parseComponentList(byteStream, null)) {
                    this.owner.setError(-5,
                        this.owner.context.getString(R.string.operation_failed));
                }
            } else {
                Log.e("QuickSyncCompListTask", "Server return empty data");
                this.owner.setError(-5,
                    this.owner.context.getString(R.string.operation_failed) + " empty");
            }
        }
    }
}
