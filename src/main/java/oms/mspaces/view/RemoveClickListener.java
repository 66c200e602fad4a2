package oms.mspaces.view;

import android.view.View;

/** Header button while syncing: stop every sync. */
public final class RemoveClickListener implements View.OnClickListener {
	private Favorite favorite;

	public RemoveClickListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onClick(View v) {
		Favorite.stopAllRefreshing(favorite);
	}
}
