/*
 * A dialog button handler that dismisses and clears the view's progress dialog when one exists,
 * then calls onDialogClosed in either case.
 */
package oms.mobeecommon;

import android.content.DialogInterface;

import oms.mspaces.view.ItemListView;

public final class ItemListDialogDismissListener implements DialogInterface.OnClickListener
{
	private ItemListView view;

	public ItemListDialogDismissListener(ItemListView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (view.progressDialog != null)
		{
			view.progressDialog.dismiss();
			view.progressDialog = null;
		}
		view.onDialogClosed();
	}
}
