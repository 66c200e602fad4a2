/*
 * Handles the reply to a category-list request for its AddCompCatLoader owner: once the owner's
 * checkResponse returns false, an empty body or a body that fails to parse sets error -5 with the
 * server error text, and a body that parses is stored in CatListCache.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;

import oms.mspaces.R;

final class AddCompLoadCatTask extends HttpResponseHandler {
	private AddCompCatLoader owner;
	AddCompLoadCatTask(AddCompCatLoader owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onComplete() {
		if (this.owner.checkResponse(this))
		{
			return;
		}
		
		if (this.responseBody == null || this.responseBody.length <= 0)
		{
			Log.e("AddCompLoadCatTask", "Server return empty data");
			this.owner.setError(-5, this.owner.context.getString(R.string.server_err) + " empty");	
		}
		else
		{
			ByteArrayInputStream ais = new ByteArrayInputStream(this.responseBody);
            if (this.owner.parseStream(ais, null) == false)
            {
                this.owner.setError(-5, this.owner.context.getString(R.string.server_err));
            }
            else
            {
                new CatListCache(this.owner.context).writeBytes(this.responseBody);
                // Releases the buffer once its bytes have been cached.
                this.responseBody = null;
            }
		}
	}	
}
