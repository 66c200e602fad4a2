/*
 * A click handler that closes its ItemListView by calling finish on it.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemListView;

public final class ItemListCloseClickListener implements View.OnClickListener
{
	private ItemListView view;

	public ItemListCloseClickListener(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		this.view.finish();
	}
}
