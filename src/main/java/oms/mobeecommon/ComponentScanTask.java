/*
 * Empties the comp folder under the app's data root. Each entry is deleted in turn with a progress
 * message carrying its index and absolute path, then the folder itself is removed. Finally
 * progress is dismissed and the app is asked to handle the too-large file case.
 */
package oms.mobeecommon;

import java.io.File;

import oms.mspaces.App;

public final class ComponentScanTask implements Runnable {
	public ComponentScanTask(App app) {
		this.app = app;
	}

	@Override
	public final void run() {
		String comp = App.getDataRoot(this.app) + "/comp";
		File compFile = new File(comp);
		File[] files = compFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if ((f == null) || (!f.exists()))
				continue;
			App.sendProgressMessage(this.app, i, f.getAbsolutePath());
			CommonUtils.deleteDir(f.getAbsolutePath());
		}
		CommonUtils.deleteDir(comp);

		App.sendDismissProgressMessage(this.app);
		App.requestFileTooLarge(this.app);
	}
	
	private App app;
}
