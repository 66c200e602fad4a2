/*
 * Android Handler that passes each non-null message's data bundle, with the service given at
 * construction, to SyncService.handleSyncData.
 */
package oms.mobeecommon;

import android.os.Handler;
import android.os.Message;

import oms.mspaces.services.SyncService;

public final class SyncHandler extends Handler {

	private SyncService service;
	
	public SyncHandler(SyncService s) {
		service = s;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (msg != null)
		    SyncService.handleSyncData(service, msg.getData());
	}
}
