/*
 * Shows a short toast with the FileExists string on the save task's view, posted by SaveImageTask
 * when the target file already exists.
 */
package oms.mobeecommon;

import android.widget.Toast;

import oms.mspaces.R;

final class FileExistsToastTask implements Runnable
{
	private SaveImageTask saveTask;

	FileExistsToastTask(SaveImageTask saveTask)
	{
		this.saveTask = saveTask;
	}

	@Override
	public final void run()
	{
		String msg = this.saveTask.view.getString(R.string.FileExists);
		Toast.makeText(this.saveTask.view.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
