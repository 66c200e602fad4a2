/*
 * Handles a cancelled dialog by clearing the view's progressDialog and calling onDialogClosed.
 * When built with finishOnCancel, it also removes compUrl from the pending list and finishes the
 * view.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.ItemListView;

public final class ItemListDialogCancelListener implements DialogInterface.OnCancelListener
{
	private ItemListView view;
	private boolean finishOnCancel;

	public ItemListDialogCancelListener(ItemListView view, boolean finishOnCancel)
	{
		this.view = view;
		this.finishOnCancel = finishOnCancel;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		view.progressDialog = null;
		view.onDialogClosed();

		if (this.finishOnCancel)
		{
			DeviceRuntime.pendingList.remove(view.compUrl);
			view.finish();
		}
	}
}
