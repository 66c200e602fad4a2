package oms.mspaces.view;

import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.FavoriteListAdapter;

/** On the UI thread after a component's sync state changed: buttons and list marks. */
public final class UpdateUiRunnable implements Runnable {
	private Favorite favorite;

	public UpdateUiRunnable(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		favorite.setProgressVisible(favorite.syncHelper.isSyncing() || !DeviceRuntime.cacheMap.isEmpty()
				|| Favorite.getPendingPushId(favorite) >= 0);
		((FavoriteListAdapter) favorite.listView.getAdapter()).notifyDataSetChanged();
	}
}
