package oms.mspaces.view;

import android.content.DialogInterface;

import oms.mobeecommon.CompTitleItem;

/** Confirmed removal of one channel from the home screen. */
public final class DeleteCompListener implements DialogInterface.OnClickListener {
	private Favorite favorite;
	private CompTitleItem entry;

	public DeleteCompListener(Favorite favorite, CompTitleItem entry) {
		this.favorite = favorite;
		this.entry = entry;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		favorite.syncHelper.deleteComp(entry.componentId);
		favorite.onCompsChanged(true);
	}
}
