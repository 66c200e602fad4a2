package oms.mobeecommon;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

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

		if (App.getProgressDialog(this.app) != null) {
			App.getProgressDialog(this.app).dismiss();
			App.clearProgressDialog(this.app, (AlertDialog) null);
		}
		App.clearProgressBar(this.app, (ProgressBar) null);
		App.clearProgressText(this.app, (TextView) null);
		App.requestRoute(this.app);
	}
	
	private App app;
}
