/*
 * Downloads the icon of one SNS entry. The constructor puts the server host in front of the given
 * icon URL. doWork either sets an error when there is no URL or sends a GET request whose body
 * SnsIconCallback saves under componentId.
 */
package oms.mobeecommon;

import android.content.Context;

import oms.mspaces.R;

/**
 * A task to get an icon of an SNS.
 */

public final class SnsIconTask extends AbstractTask {
    /**
     * Logging TAG.
     */
    protected static String TAG = "SNSIconTask[r]";

    /**
     * Stays null when the constructor gets a null URL, and doWork checks for that.
     */
    private String iconUrl = null;
    /**
     * Associated component id.
     */
    String componentId = null;

    /**
     * Constructor.
     */
    public SnsIconTask(Context context, TaskListener listener,
            String componentId, String iconUrl) {
        super(context, listener);

        this.componentId = componentId;
        if (iconUrl != null) {
            // prependHost combines the icon URL with the configured server host.
            this.iconUrl = CacheFile.prependHost(iconUrl,
                    CommonUtils.getServerHost(context));
        }
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        // Without a URL no request is sent; the task just ends with error -100.
        if (this.iconUrl == null) {
            this.setError(
                    -100,
                    this.context.getResources().getString(
                            R.string.error_missing_icon_url));

        } // if
        else {
            NetworkManager manager = NetworkManager.getInstance(this.context);

            manager.sendRequest("GET", this.iconUrl, null, null,
                    new SnsIconCallback(this), true);
        } // else
    }

}
