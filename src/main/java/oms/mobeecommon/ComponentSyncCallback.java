/*
 * Handles the reply to one component's detail request. A 404 sets error -4. Otherwise, when
 * checkResponse returns false, a non-empty body is parsed into the owning ComponentSyncTask, and
 * an empty body sets error -5. For auto-push tasks the next push time is then computed in minutes
 * since midnight and stored for the component.
 */
package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import oms.mspaces.R;

final class ComponentSyncCallback extends HttpResponseHandler {
    private static final String TAG = "SyncCompTask";

    private ComponentSyncTask owner;
    
    ComponentSyncCallback(ComponentSyncTask task) {
        owner = task;
    }
    
    @Override
    protected final void onComplete() {
        if (statusCode == 404) {
            owner.setError(-4,
                    owner.context.getString(R.string.item_not_exist));
        } else if (!owner.checkResponse(this)) {
            if (null != responseBody && responseBody.length > 0) {
                ByteArrayInputStream data = new ByteArrayInputStream(
                        responseBody);
                owner.parseXml(data, null);
                try {
                    data.close();
                } catch (IOException e) {
                    // closing a ByteArrayInputStream has no effect
                }
                responseBody = null;

                if (owner.autoPush) {
                    Calendar c = Calendar.getInstance();
                    int curHour = c.get(Calendar.HOUR_OF_DAY);
                    int curMinute = c.get(Calendar.MINUTE);
                    // A positive server postpone sets the next push that many minutes from now.
                    // Otherwise the number after "+" in pushTimeSpec is added to the previous push
                    // time, or to the current time when nextPushTime is negative. With no "+" the
                    // whole spec is parsed, and a parse failure is logged and leaves nextPushTime
                    // unchanged.
                    if (owner.component.postpone > 0) {
                        owner.nextPushTime = curMinute + curHour * 60
                                + owner.component.postpone;
                    } else {
                        try {
                            int pos = owner.pushTimeSpec.indexOf("+");
                            int delta = Integer
                                    .parseInt(owner.pushTimeSpec
                                            .substring(pos + 1));
                            if (owner.nextPushTime < 0) {
                                owner.nextPushTime = curMinute
                                        + curHour * 60 + delta;
                            } else {
                                owner.nextPushTime += delta;
                            }
                        } catch (Exception ex2) {
                            Log.e(TAG,
                                    "error in make new nextPushTime!",
                                    ex2);
                        }
                    }
                    // Wraps past midnight once: at 23:50 with postpone 30, 1430 + 30 = 1460
                    // becomes 20, while exactly 1440 is kept.
                    if (owner.nextPushTime > 24 * 60) {
                        owner.nextPushTime -= 24 * 60;
                    }

                    DataHelper.updatePushTime(owner.context.getContentResolver(),
                            owner.component.componentId, owner.nextPushTime);
                    Log
                            .d(TAG, "<PUSH>$nextPushTime="
                                    + owner.nextPushTime + "; compId="
                                    + owner.component.componentId);
                }
            } else {
                Log.e(TAG, "Server return empty data");
                owner.setError(-5,
                        owner.context.getString(R.string.ERRM_SERVER_ERROR) + " empty");
            }
        }
    }
}
