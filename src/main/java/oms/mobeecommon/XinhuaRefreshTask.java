package oms.mobeecommon;

final class XinhuaRefreshTask implements Runnable
{
	private XinhuaContentObserver observer;

	XinhuaRefreshTask(XinhuaContentObserver observer)
	{
		this.observer = observer;
	}

	@Override
	public final void run()
	{
		synchronized (this.observer.view.allCompsObserver)
		{
			this.observer.refreshPending = false;
		}

		this.observer.view.reloadCompList(false);
	}
}
