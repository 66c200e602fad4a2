/*
 * Handles the response to an SnsListTask request. It hands a non-empty body to the owner's
 * parseSnsList and sets error -1 when the body is empty.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.R;

/**
 * Response handler.
 */

final class SnsListCallback extends HttpResponseHandler {
    private SnsListTask owner = null;

    /**
     * Constructor.
     */
    SnsListCallback(SnsListTask task) {
        super();
        this.owner = task;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        if (!this.owner.checkResponse(this)) {
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
                // Parse failures are reported inside parseSnsList, which sets its own error.
                this.owner.parseSnsList(this.responseBody);
            } else {
                Log.e(SnsListTask.TAG, "Server return empty data");
                this.owner.setError(-1,
                    this.owner.context.getResources().getString(R.string.error_empty_response));
            } // else
        } // if
    }

}
