/*
 * Handles the response to an SnsIconTask request. It saves the icon bytes to a file named by the
 * owner's component id, and sets an error on the owner when the save fails or the body is empty.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.R;

/**
 * Response handler.
 */

final class SnsIconCallback extends HttpResponseHandler {
    private SnsIconTask owner = null;

    /**
     * Constructor.
     */
    SnsIconCallback(SnsIconTask owner) {
        super();
        this.owner = owner;
    }

    /**
     * @see HttpResponseHandler#onComplete()
     */
    @Override
    protected final void onComplete() {
        // The body is saved only when the owner's checkResponse returns false.
        if (!this.owner.checkResponse(this)) {
            if ((this.responseBody != null) && (this.responseBody.length > 0)) {
                // save the icon
                if (!DataHelper.saveFile(this.owner.context, this.owner.componentId, this.responseBody)) {
                    Log.e(SnsIconTask.TAG, "Save SNS icon failed.");
                    this.owner.setError(-100, null);
                } // if
            } else {
                // An empty body sets error -1 with the empty-response message.
                Log.e(SnsIconTask.TAG, "Server return empty data");
                this.owner.setError(-1,
                    this.owner.context.getResources().getString(R.string.error_empty_response));
            } // else
        } // if
    }

}
