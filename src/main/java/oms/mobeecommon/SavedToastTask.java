/*
 * Shows a long toast with the Saved string followed by the stored path, posted by SaveImageTask
 * after a successful write.
 */
package oms.mobeecommon;

import android.widget.Toast;

import oms.mspaces.R;

final class SavedToastTask implements Runnable
{
	private SaveImageTask saveTask;
	private String path;

	SavedToastTask(SaveImageTask saveTask, String path)
	{
		this.saveTask = saveTask;
		this.path = path;
	}

	@Override
	public final void run()
	{
		String msg = this.saveTask.view.getString(R.string.Saved) + " : " + path;
		Toast.makeText(this.saveTask.view.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
}
