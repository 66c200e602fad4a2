/*
 * Runs the delayed reload. The flag is cleared under the same lock before loadList, so a change
 * that arrives during the reload schedules another one.
 */
package oms.mobeecommon;

import oms.mspaces.view.ItemListView;

final class ItemListDelayedRefreshTask implements Runnable
{
	private ItemListDelayedObserver observer;

	ItemListDelayedRefreshTask(ItemListDelayedObserver observer)
	{
		this.observer = observer;
	}

	@Override
	public final void run()
	{
		synchronized (this.observer.view.compObserver)
		{
			this.observer.scheduled = false;
		}

		ItemListView.invokeLoadList(this.observer.view, false);
	}
}
