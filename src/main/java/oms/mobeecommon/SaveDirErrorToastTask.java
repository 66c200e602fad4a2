/*
 * Shows a short toast with the SCardUnaccess string, posted by SaveImageTask when external storage
 * is not mounted.
 */
package oms.mobeecommon;

import android.widget.Toast;

import oms.mspaces.R;

final class SaveDirErrorToastTask implements Runnable
{
	private SaveImageTask saveTask;

	SaveDirErrorToastTask(SaveImageTask saveTask)
	{
		this.saveTask = saveTask;
	}

	@Override
	public final void run()
	{
		String scard_unaccess = this.saveTask.view.getResources().getString(R.string.SCardUnaccess);
		Toast.makeText(this.saveTask.view.getApplicationContext(), scard_unaccess, Toast.LENGTH_SHORT).show();
	}
}
