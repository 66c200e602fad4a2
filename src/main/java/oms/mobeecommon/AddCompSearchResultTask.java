/*
 * Handles the reply to a component search for its AddCompSearchTask owner: after checkResponse
 * returns false, an empty body or a failed parse sets error -5, a parsed reply whose total is zero
 * sets error -7, and any other reply is cached by category and page in MoreCache.
 */
package oms.mobeecommon;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;

import oms.mspaces.R;

final class AddCompSearchResultTask extends HttpResponseHandler {
	private AddCompSearchTask owner;
	AddCompSearchResultTask(AddCompSearchTask owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onComplete() {
		if (this.owner.checkResponse(this)) {
			return;
		}
		if (this.responseBody == null || this.responseBody.length <= 0) {
			Log.e("AddCompSearchTask", "Server return empty data");
			this.owner.setError(-5,
					this.owner.context.getString(R.string.server_err));
		} else {
			ByteArrayInputStream ais = new ByteArrayInputStream(
					this.responseBody);
			if (this.owner.parseStream(ais, null) == false) {
				this.owner.setError(-5,
						this.owner.context.getString(R.string.server_err));
			} else {
				if (this.owner.totalCount == 0) {
					Log.e("AddCompSearchTask", "number = 0");
					this.owner.setError(-7,
							this.owner.context.getString(R.string.err_search));
				} else {
					// Replies to searches with a null or empty category are not cached, since
					// MoreCache is keyed by category and page.
					if (!TextUtils.isEmpty(this.owner.category)) {
						new MoreCache(
								this.owner.context ,
								this.owner.category,
								this.owner.page).writeBytes(this.responseBody);
					}
				}
			}
		}
	}
}
