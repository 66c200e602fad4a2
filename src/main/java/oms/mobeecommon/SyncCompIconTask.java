/*
 * Downloads one component's icon with a GET request to the given URL. SyncCompIconCallback stores
 * the body for the given component id, so the URL must already be absolute, as
 * QuickSyncCompListTask makes it.
 */
package oms.mobeecommon;

import android.content.Context;

/**
 * Task to download the icon of a component.
 */

public final class SyncCompIconTask extends AbstractTask {
    /**
     * Package-private so that SyncCompIconCallback can read the id when it saves the icon.
     */
    String componentId = "";
    private String iconUrl = "";

    /**
     * Constructor.
     */
    public SyncCompIconTask(Context context, TaskListener listener,  String componentId, String iconUrl) {
        super(context, listener);
        this.componentId = componentId;
        this.iconUrl = iconUrl;
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        NetworkManager manager = NetworkManager.getInstance(this.context);

        manager.sendRequest("GET", this.iconUrl, null, null, new SyncCompIconCallback(this), true);
    }

}
