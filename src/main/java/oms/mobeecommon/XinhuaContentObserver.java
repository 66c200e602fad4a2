package oms.mobeecommon;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import oms.mspaces.view.XinhuaView;

public final class XinhuaContentObserver extends ContentObserver
{
	final XinhuaView view;
	boolean refreshPending;

	public XinhuaContentObserver(XinhuaView view, Handler hanlder)
	{
		super(hanlder);
		this.refreshPending = false;
		this.view = view;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		if (this.view.isPaused())
		{
			Log.i("Xinhua", "dataChanged!");
			this.view.compReloading = true;
			return;
		}
		synchronized (this.view.allCompsObserver)
		{
			if (this.refreshPending)
				return;
			this.refreshPending = true;
		}

		this.view.handler.postDelayed(new XinhuaRefreshTask(this), 500L);
	}
}
