/*
 * A Handler that passes each message's what code to ItemView.onHandlerMessage for the bound view.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;

import oms.mspaces.view.ItemView;

public final class ItemViewHandler extends Handler
{
	private ItemView view;

	public ItemViewHandler(ItemView view)
	{
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		ItemView.onHandlerMessage(view, msg.what);
	}
}
