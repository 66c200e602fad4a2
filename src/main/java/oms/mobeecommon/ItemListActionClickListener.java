/*
 * Handles the action button: while a sync runs it shows an untitled busy dialog; otherwise it
 * refreshes all items and then updates the button.
 */
package oms.mobeecommon;

import android.view.View;

import oms.mspaces.R;
import oms.mspaces.view.ItemListView;

public final class ItemListActionClickListener implements View.OnClickListener
{
	private ItemListView view;

	public ItemListActionClickListener(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		if (view.syncHelper.isSyncing())
		{
			DialogToastHelper.showUntitledDialog(this.view, view.getString(R.string.FtSyncBusy), null);
		}
		else
		{
			ItemListView.invokeRefreshAll(view);
			ItemListView.invokeUpdateButton(view);
		}
	}
}
