/*
 * Handles the HTTP reply for a component-list request. The body is handed to the owner's XML
 * parser only when checkResponse returns false and the body is non-empty, and it is dropped after
 * parsing. An empty body sets error -5 with the server-error message plus " empty".
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oms.mspaces.R;

final class ComponentListCallback extends HttpResponseHandler {
    private ComponentListSyncTask owner;
    
    ComponentListCallback(ComponentListSyncTask owner) {
        this.owner = owner;
    }
    
    @Override
    protected final void onComplete() {
        if (!owner.checkResponse(this)) {
            if (null != responseBody && responseBody.length > 0) {
                ByteArrayInputStream data = new ByteArrayInputStream(responseBody);
                owner.parseXml(data, null);
                try {
                    data.close();
                } catch (IOException e) {
                    // closing a ByteArrayInputStream has no effect
                }
                responseBody = null;
            } else {
                Log.e("SyncCompListTask", "Server return empty data");
                owner.setError(-5, owner.context
                        .getString(R.string.ERRM_SERVER_ERROR) + " empty");
            }
        }
    }
}
