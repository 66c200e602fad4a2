/*
 * Shows a message dialog with the SaveFailure string, posted by SaveImageTask when saving throws.
 */
package oms.mobeecommon;

import oms.mspaces.R;

final class SaveErrorDialogTask implements Runnable
{
	private SaveImageTask saveTask;

	SaveErrorDialogTask(SaveImageTask saveTask)
	{
		this.saveTask = saveTask;
	}

	@Override
	public final void run()
	{
		String errMsg = this.saveTask.view.getString(R.string.SaveFailure);
		DialogToastHelper.showMessageDialog(this.saveTask.view, errMsg, null);
	}
}
