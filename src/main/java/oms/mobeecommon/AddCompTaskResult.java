/*
 * Handles the reply to a component order for its AddCompTask owner: after checkResponse returns
 * false, an empty body or a failed parse sets error -5, a reply without a successful entry sets
 * error -1, and a success marks the component as ordered in local data through
 * DataHelper.setCompStatus.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;

import oms.mspaces.R;

final class AddCompTaskResult extends HttpResponseHandler {
	private AddCompTask owner;
	AddCompTaskResult(AddCompTask owner) {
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
			Log.e("AddCompTask", "Server return empty data");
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
                // success is false both when the matching entry has a status other than 1 and when
                // no entry matches the id.
                if(!this.owner.success) {
                    this.owner.setError(-1, this.owner.context.getString(R.string.fail_to_add_comp));
                } else {
                    DataHelper.setCompStatus(this.owner.context.getContentResolver(), this.owner.componentId, true);
                }
            }
		}
	}	
}
