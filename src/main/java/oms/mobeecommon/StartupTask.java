/*
 * Runs startup at background thread priority. It adjusts config flags, settles the data root,
 * flags leftover or oversized files, stops UseRemindService, and then routes by account state.
 * With a stored passport and an unchanged SIM it posts message 11, so MessageHandler calls
 * checkStartup. A changed SIM, or no passport before setup has returned, opens RedirectActivity
 * for a result. If setup has already returned without a passport, the activity finishes.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import oms.loginserver.view.RedirectActivity;
import oms.mspaces.App;
import oms.mspaces.services.UseRemindService;

public final class StartupTask implements Runnable {
	public StartupTask(App app) {
		this.app = app;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// Home support is turned off for these market and region values.
		if (("xt800.moto".equals(this.app.config.marketControl))
				|| ("moto".equals(this.app.config.marketControl))
				|| ("www.lenovo.com".equals(this.app.config.marketControl))
				|| ("chongqing".equals(this.app.config.regionControl))) {
			this.app.config.homeSupported = false;
		}

		// adNeedsFetch is true exactly when AdManager2 reports that ads are not enabled.
		this.app.config.adNeedsFetch = (!AdManager2.isAdEnabled(
				this.app.getApplicationContext(), this.app.config.adCfg,
				this.app.config.marketControl));

		boolean sdcardMounted = CommonUtils.isSdCardMounted();
		String dataRootOld = this.app.config.dataRoot;
		String dataRootNew = this.app.getCacheDir().getAbsolutePath();
		// Strips one trailing slash, so "/x/cache/" becomes "/x/cache" and compares equal to a
		// stored root without the slash.
		if (dataRootNew.endsWith("/")) {
			dataRootNew = dataRootNew.substring(0, dataRootNew.length() - 1);
		}

		if (sdcardMounted)
			this.app.config.dataRoot = "/sdcard/.mreader";
		else {
			this.app.config.dataRoot = dataRootNew;
		}
		// Only a changed root is written to the store. Moving to external storage from an earlier
		// non-empty root also marks the list ready.
		if (!this.app.config.dataRoot.equals(dataRootOld)) {
			if ((sdcardMounted) && (!TextUtils.isEmpty(dataRootOld))) {
				App.markListReady(this.app, true);
			}
			ConfigStore.setValue(this.app.getContentResolver(),
					"borqs.mReader", "dataRoot", this.app.config.dataRoot);
		}

		// If App has no data root yet, the stored value is used. When that value is missing or
		// empty, the external-storage path is used instead.
		if (App.getDataRoot(this.app) == null) {
			String dataRoot = ConfigStore.queryValue(
					this.app.getContentResolver(), "borqs.mReader", "dataRoot");

			if ((dataRoot == null) || (dataRoot.length() <= 0)) {
				App.setDataRoot(this.app, "/sdcard/.mreader");
			} else {
				App.setDataRoot(this.app, dataRoot);
			}

		}

		String comp = App.getDataRoot(this.app) + "/comp";

		// A comp folder still present from before sets the file-path-changed flag.
		if (new File(comp).exists()) {
			App.markFilePathChanged(this.app, true);
		}
		String pak = App.getDataRoot(this.app) + "/mreader.pak";

		File pakFile = new File(pak);
		// 1073741824 bytes is 1 GiB, so a pak of 1 GiB or more sets the file-too-large flag.
		if ((pakFile.exists()) && (pakFile.isFile())
				&& (pakFile.length() >= 1073741824L)) {
			App.markFileTooLarge(this.app, true);
		}

		Context context = this.app.getApplicationContext();
		Intent serviceTracker = new Intent(context, UseRemindService.class);
		context.stopService(serviceTracker);

		ContentResolver cr = this.app.getContentResolver();

		// A non-empty passport counts as a registered account.
		String imsi = ApkDownloader.getPassport(cr);
		if ((imsi != null) && (imsi.length() > 0)) {
			if (App.isSimChanged(this.app, cr)) {
				Intent intent = new Intent("android.intent.action.EDIT",
						ConfigStore.confUri);
				intent.putExtra("confgroup", "account");
				// reregister is added only on the changed-SIM path. Both launches target
				// RedirectActivity with request code 911.
				intent.putExtra("reregister", true);
				intent.putExtra("autologin", true);
				intent.setClassName("oms.mspaces", RedirectActivity.class
						.getName());
				this.app.startActivityForResult(intent, 911);
			} else {
				Message msg = App.getHandler(this.app).obtainMessage(11);
				App.getHandler(this.app).sendMessage(msg);
			}
		} else if (App.getSetupReturned(this.app)) {
			this.app.finish();
		} else {
			Intent setup = new Intent("android.intent.action.EDIT", ConfigStore.confUri);
			setup.putExtra("confgroup", "account");
			setup.putExtra("autologin", true);
			setup.setClassName("oms.mspaces",
					"oms.loginserver.view.RedirectActivity");
			this.app.startActivityForResult(setup, 911);
		}
	}

	private App app;
}
