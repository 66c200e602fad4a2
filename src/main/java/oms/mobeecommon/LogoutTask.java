package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;

/**
 * Logs out on the device: forgets the passport and the password, so that the
 * account gate asks for the password again.
 */
public final class LogoutTask extends AbstractTask {

	public LogoutTask(Context c, Handler h) {
		super(c, h);
	}

	@Override
	public final void doWork() {
		ContentResolver cr = context.getContentResolver();
		ConfigStore.setValue(cr, "account", "passport", "");
		ConfigStore.setValue(cr, "account", "userpassword", "");
		ConfigStore.setValue(cr, "account", "state", "2");
		NetworkManager2.getInstance(context.getApplicationContext()).resetCookies();
		NetworkManager.getInstance(context.getApplicationContext()).updatePassport("");
		postResult();
	}

}
