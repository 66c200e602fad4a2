package oms.mobeecommon;

/** Ends the helper's lasting toast once its time is up. */
final class ToastHideTask implements Runnable
{
	private DialogToastHelper helper;

	ToastHideTask(DialogToastHelper helper)
	{
		this.helper = helper;
	}

	@Override
	public final void run()
	{
		helper.hide();
	}
}
