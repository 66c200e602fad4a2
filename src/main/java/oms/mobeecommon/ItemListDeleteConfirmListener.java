package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.R;
import oms.mspaces.view.ItemListView;

public final class ItemListDeleteConfirmListener implements DialogInterface.OnClickListener
{
	private ItemListView view;

	public ItemListDeleteConfirmListener(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		view.syncHelper.deleteComp(view.compId);
		this.view.showLoading(true, this.view.getString(R.string.Deleting));
	}
}
