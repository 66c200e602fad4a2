/*
 * Turns server push on or off with one GET request to the configured activate URL. The query
 * carries the push mode and fixed client details, and TogglePushResultHandler checks the reply.
 */
package oms.mobeecommon;

import android.content.Context;

import java.net.URLEncoder;

/**
 * Task to Toggle push setting.
 */

public final class TogglePushTask extends AbstractTask {
    private boolean pushEnabled = false;

    /**
     * Constructor.
     */
    public TogglePushTask(Context context, TaskListener listener, boolean pushOn) {
        super(context, listener);
        this.pushEnabled = pushOn;
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        String url = ReaderConfig.getInstance(this.context).activateUrl;

        String qryString = "";

        // pushm=2 turns push off and pushm=0 turns it on; both use command=2.
        if (!this.pushEnabled) {
            qryString += "?command=2&pushm=2";
        } else {
            qryString += "?command=2&pushm=0";
        }
        // URLEncoder.encode with one argument uses the platform's default charset. The result
        // looks like ?command=2&pushm=0&psType=OMS&osVersion=1.0&appVersion= followed by the
        // encoded app version.
        qryString += "&psType=" + URLEncoder.encode("OMS");
        qryString += "&osVersion=" + URLEncoder.encode("1.0");
        qryString += "&appVersion=" + URLEncoder.encode(CommonUtils.getAppVersion(this.context));

        // The query is added with a leading "?", so activateUrl must not already contain a query
        // string.
        url += qryString;

        NetworkManager manager = NetworkManager.getInstance(this.context);
        manager.sendRequest("GET", url, null, null, new TogglePushResultHandler(this), true);
    }
}
