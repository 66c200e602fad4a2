/*
 * On a content change, reloads the view's component by compId and applies its imageComponent flag
 * as the list's image mode. When no component is found, nothing changes.
 */
package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;

import oms.mspaces.view.ItemListView;

public final class ItemListObserver extends ContentObserver
{
	private ItemListView view;

	public ItemListObserver(ItemListView view, Handler handler)
	{
		super(handler);
		this.view = view;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		Component comp = DataHelper.getComp(view.getContentResolver(), view.compId);
		if (comp != null)
		{
			ItemListView.setImageMode(view, comp.imageComponent);
		}
	}
}
