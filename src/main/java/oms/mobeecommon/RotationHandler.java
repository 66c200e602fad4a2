package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;

import oms.mspaces.view.Favorite;

/** Start picture timer: message 1001 ends its showing time. */
public final class RotationHandler extends Handler {
	private Favorite favorite;

	public RotationHandler(Favorite favorite) {
		this.favorite = favorite;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 1001)
			favorite.applyAutoRemove();
	}
}
