/*
 * A Runnable that calls navigate(-1) on its image view, meant to be posted to a handler.
 */
package oms.mobeecommon;

import oms.mspaces.view.ImgItemView;

public final class ImgItemViewResetTask implements Runnable
{
	private ImgItemView view;

	public ImgItemViewResetTask(ImgItemView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		view.navigate(-1);
	}
}
