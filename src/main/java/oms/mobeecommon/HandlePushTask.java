/*
 * Handles a push wake-up by scheduling one ComponentSyncTask per stored push entry, but only while
 * the account is logged on. Each entry's sync method is mapped to quick and auto flags. Each
 * sub-task is attached to this task before it is scheduled. When the task is released it re-arms
 * the timer and stops SyncService.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import oms.mspaces.services.SyncService;
import oms.mspaces.services.TimerReceiver;

/**
 * Task to receive push message.
 */

public final class HandlePushTask extends AbstractTask {
    /**
     * Constructor.
     */
    public HandlePushTask(Context context, TaskListener listener, String pushMsg) {
        super(context, listener);
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
    	
        // The account state must equal 3 to go on; any other value only logs and schedules
        // nothing.
        int state = ApkDownloader.getAccountState(this.context.getContentResolver());
        if (3 != state) {
            Log.e("HandlePushTask", "Not logon, don't handle push");
        } else {
            // A null or empty list from DataHelper means there is nothing to sync, and no sub-task
            // is created.
            ArrayList<PushInfoItem> pushItems = DataHelper.getPushComps(this.context.getContentResolver());
            if ((pushItems != null) && (pushItems.size() > 0)) {
                String url = null;
                String componentId = null;
                String syncTime = null;
                PushInfoItem pushItem = null;
                int syncMethod = 0;
                boolean autoSync = false;
                boolean quickSync = false;

                for (int i = 0; i < pushItems.size(); i++) {
                    pushItem = pushItems.get(i);
                    componentId = pushItem.componentId;

                    syncMethod = pushItem.syncMethod;
                    // Sync method 0 means neither flag, 2 means quick sync only, and 3 means both
                    // auto and quick. Any other value, including 1, falls back to neither flag,
                    // although the raw value is still passed to the sub-task.
                    if (syncMethod == 0) {
                        autoSync = false;
                        quickSync = false;
                    } else if (syncMethod == 2) {
                        autoSync = false;
                        quickSync = true;
                    } else if (syncMethod == 3) {
                        autoSync = true;
                        quickSync = true;
                    } else {
                        autoSync = false;
                        quickSync = false;
                    }

                    url = pushItem.url;
                    syncTime = pushItem.syncTime;
                    int nextPushTime = pushItem.nextPushTime;
                    // The sub-task gets no listener of its own; it is tied to this task only
                    // through attachSubTask on the next line.
                    ComponentSyncTask newtask = new ComponentSyncTask(this.context, null, url, quickSync, autoSync, syncTime, nextPushTime, syncMethod);
                    
                    this.attachSubTask(newtask);
                    // The sub-task runs at this task's priority but never below 2. For example,
                    // priority 1 becomes 2 and priority 5 stays 5.
                    TaskDispatcher.getInstance().schedule(newtask, this.defaultErrorCode, Math.max(this.priority, 2));

                    Log.d("HandlePushTask", "<AutoPush>$compId=" + componentId + "; $clientSyncTime=" + syncTime + "; $nextPushTime=" + nextPushTime);
                }
            }
        }
    }

    @Override
    public final synchronized void release() {
        super.release();

        TimerReceiver.setTimer(this.context);
        Intent sync = new Intent(this.context, SyncService.class);
        context.stopService(sync);
    }
}
