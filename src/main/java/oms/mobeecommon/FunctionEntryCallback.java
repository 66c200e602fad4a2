/*
 * Completion handler for FunctionEntryTask's request: unless the owner's checkResponse returns
 * true, it reports an empty body as error -1 and otherwise hands the bytes to parseResponse.
 */
package oms.mobeecommon;

import android.util.Log;

import oms.mspaces.R;

final class FunctionEntryCallback extends HttpResponseHandler {
    private FunctionEntryTask owner;
    
    FunctionEntryCallback(FunctionEntryTask owner) {
	    this.owner = owner;
	}

	@Override
	protected final void onComplete() {
		if (owner.checkResponse(this))      
			return;
		if (null == this.responseBody || this.responseBody.length <= 0) {
			Log.e(FunctionEntryTask.class.getSimpleName(), "Server return empty data");
			owner.setError(-1, 
					owner.context.getResources().getString(R.string.server_return_empty_data));
			return;
		}
		owner.parseResponse(this.responseBody);
	}

}
