/*
 * A Runnable that shows the item list's hint popup when run, meant to be posted to a handler.
 */
package oms.mobeecommon;

import oms.mspaces.view.ItemListView;

public final class ItemListLoadTask implements Runnable
{
	private ItemListView view;

	public ItemListLoadTask(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		ItemListView.showHintPopup(this.view);
	}
}
