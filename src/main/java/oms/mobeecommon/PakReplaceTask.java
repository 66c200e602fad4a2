/*
 * Deletes mreader.pak under the data root and then sends the app back to routing. pkgFile is
 * opened on the temporary file before the pak is deleted, and reopened on the pak path before the
 * temporary file is deleted, so it is never left on the file being removed.
 */
package oms.mobeecommon;

import java.io.File;

import oms.mspaces.App;

public final class PakReplaceTask implements Runnable {
	public PakReplaceTask(App app) {
		this.app = app;
	}

	@Override
	public final void run() {
		String pak = App.getDataRoot(this.app) + "/mreader.pak";
		String ctmp = App.getDataRoot(this.app) + "/temp.txt";

		if (DataHelper.pkgFile != null) {
			DataHelper.pkgFile.open(ctmp, true, 0L);
		}
		File pakFile = new File(pak);
		pakFile.delete();
		if (DataHelper.pkgFile != null) {
			DataHelper.pkgFile.open(pak, true, 0L);
		}
		File tmpFile = new File(ctmp);
		tmpFile.delete();

		// The dialog is dismissed before its reference is cleared. The bar and text references are
		// cleared in either case.
		if (App.getProgressDialog(this.app) != null) {
			App.getProgressDialog(this.app).dismiss();
			App.clearProgressDialog(this.app, null);
		}
		App.clearProgressBar(this.app, null);
		App.clearProgressText(this.app, null);
		App.requestRoute(this.app);
	}
	
	private App app;
}
