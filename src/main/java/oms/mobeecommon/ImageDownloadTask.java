package oms.mobeecommon;

import android.content.Context;
import android.net.Uri;

import oms.mspaces.R;

/**
 * Downloads one picture of an item and stores it.
 */
public final class ImageDownloadTask extends AbstractTask {
    private final String url;
    private final Uri picUri;

    public ImageDownloadTask(Context context, TaskListener listener, String url, Uri picUri) {
        super(context, listener);
        this.url = url;
        this.picUri = picUri;
    }

    @Override
    public final void doWork() {
        NetworkManager.getInstance(context).sendRequest("GET", url, null, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        if (!checkResponse(this)) {
                            if (responseBody == null || responseBody.length <= 0
                                    || !DataHelper.saveUriData(context.getContentResolver(), picUri, responseBody)) {
                                ImageDownloadTask.this.setError(-5, context.getString(R.string.ERRM_SERVER_ERROR) + " empty");
                            }
                        }
                    }
                }, true);
    }
}
