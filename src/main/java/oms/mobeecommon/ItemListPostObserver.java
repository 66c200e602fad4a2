/*
 * A content observer that forwards each change to the view's handler as an ItemListPicReturnTask,
 * so the intent handling runs on that handler's thread.
 */
package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;

import oms.mspaces.view.ItemListView;

public final class ItemListPostObserver extends ContentObserver
{
	final ItemListView view;

	public ItemListPostObserver(ItemListView view, Handler handler)
	{
		super(handler);
		this.view = view;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		view.handler.post(new ItemListPicReturnTask(this));
	}
}
