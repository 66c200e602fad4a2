/*
 * Coalesces content changes into one list reload 500 ms later. While the view is paused, a change
 * only sets resumeRefresh. Otherwise the first change posts a refresh task, and later changes are
 * dropped until that task runs.
 */
package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;

import oms.mspaces.view.ItemListView;

public final class ItemListDelayedObserver extends ContentObserver
{
	final ItemListView view;
	/**
	 * Guarded by the view's compObserver lock, which ItemListDelayedRefreshTask also takes.
	 */
	boolean scheduled = false;

	public ItemListDelayedObserver(ItemListView view, Handler handler)
	{
		super(handler);
		this.view = view;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		if (view.isPaused())
		{
			view.resumeRefresh = true;
			return;
		}

		synchronized (view.compObserver)
		{
			if (this.scheduled)
			{
				return;
			}

			this.scheduled = true;
		}
		view.handler.postDelayed(new ItemListDelayedRefreshTask(this), 500l);
	}
}
