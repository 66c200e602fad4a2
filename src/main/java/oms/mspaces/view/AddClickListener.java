package oms.mspaces.view;

import android.view.View;

/** Header button while nothing is syncing: refresh every channel with its content. */
public final class AddClickListener implements View.OnClickListener {
	private Favorite favorite;

	public AddClickListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onClick(View v) {
		Favorite.clearRefreshingAll(favorite, false);
		Favorite.refreshAll(favorite);
	}
}
