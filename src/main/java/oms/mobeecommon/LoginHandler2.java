package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;

import oms.loginserver.LoginServerActivity;

public final class LoginHandler2 extends Handler {
	public LoginHandler2(LoginServerActivity activity) {}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
