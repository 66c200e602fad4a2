package oms.mspaces.view;

import android.content.DialogInterface;

/** Confirmed "update all with content". */
public final class DeleteAllListener implements DialogInterface.OnClickListener {
	private Favorite favorite;

	public DeleteAllListener(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Favorite.refreshAll(favorite);
	}
}
