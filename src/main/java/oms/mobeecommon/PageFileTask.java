package oms.mobeecommon;

import android.content.Context;
import android.net.Uri;

import oms.mspaces.R;

/**
 * Downloads one text page of an item (page 2 and later) and stores its text.
 */
public final class PageFileTask extends AbstractTask {
    private final String url;
    private final Uri txtUri;

    public PageFileTask(Context context, TaskListener listener, String url, Uri txtUri) {
        super(context, listener);
        this.url = url;
        this.txtUri = txtUri;
    }

    @Override
    public final void doWork() {
        NetworkManager.getInstance(context).sendRequest("GET", url, null, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        if (!checkResponse(this)) {
                            byte[] txt = ItemDownloadTask.readText(responseBody, null);
                            if (txt == null || !DataHelper.saveUriData(context.getContentResolver(), txtUri, txt)) {
                                PageFileTask.this.setError(-5, context.getString(R.string.ERRM_SERVER_ERROR) + " empty");
                            }
                        }
                    }
                }, true);
    }
}
