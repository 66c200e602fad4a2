/*
 * Handles a picture change by starting the pending intent for a result, but only while an intent
 * is pending and the dialog helper is showing.
 */
package oms.mobeecommon;

import android.util.Log;

final class ItemListPicReturnTask implements Runnable
{
	private ItemListPostObserver observer;

	ItemListPicReturnTask(ItemListPostObserver observer)
	{
		this.observer = observer;
	}

	@Override
	public final void run()
	{
		if ((this.observer.view.pendingIntent == null) || !this.observer.view.dialogHelper.isShowing())
		{
			return;
		}
		// Starts only on the change that lifts openState above zero. From -1, the first change
		// only reaches 0 and the second one starts the intent.
		this.observer.view.openState++;
		if (this.observer.view.openState > 0)
		{
			Log.d("ItemListView", "start itemview onChange of m_coPicFile");
			// Unregistering first stops later changes from starting the intent again.
			this.observer.view.getContentResolver().unregisterContentObserver(this.observer.view.picObserver);

			this.observer.view.startActivityForResult(this.observer.view.pendingIntent, 0);
			this.observer.view.pendingIntent = null;
			this.observer.view.dialogHelper.hide();
		}
	}
}
