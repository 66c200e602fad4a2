package oms.mspaces.view;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the component table: reloads the home list half a second after a
 * change, or on the next resume when the screen is paused.
 */
public final class FavoriteObserver extends ContentObserver {
	private Favorite favorite;
	private Handler handler;

	public FavoriteObserver(Favorite favorite, Handler handler) {
		super(handler);
		this.favorite = favorite;
		this.handler = handler;
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (favorite.isPaused()) {
			favorite.needsReload = true;
			return;
		}
		// one reload for a burst of changes
		long now = System.currentTimeMillis();
		if (now - Favorite.getLastAccessTime(favorite) < 500L)
			return;
		Favorite.setLastAccessTime(favorite, now);
		handler.postDelayed(new Runnable() {
			public void run() {
				favorite.reloadCompList(false);
			}
		}, 500L);
	}
}
