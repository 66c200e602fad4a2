/*
 * A click handler that cancels the ItemListView's running sync and then updates its button to
 * match.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.view.ItemListView;

public final class ItemListClickListener implements View.OnClickListener
{
	private ItemListView view;

	public ItemListClickListener(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		ItemListView.invokeCancelSync(view);
		ItemListView.invokeUpdateButton(view);
	}
}
