package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oms.mspaces.R;

import org.apache.http.client.utils.DateUtils;

/**
 * Downloads a URL into a local file (others/mt_download). A file already there is
 * only fetched again when the server has a newer one, unless alwaysRecheck is set.
 * The result carries the HTTP status as "code" (200, 304, 404, ...).
 */
public final class DownloadTask extends AbstractTask {
    public boolean alwaysRecheck = false;
    private final String url;
    private final String path;
    private int code = 0;

    public DownloadTask(Context context, TaskListener listener, String url, String path) {
        super(context, listener);
        this.url = url;
        this.path = path;
    }

    @Override
    public final void doWork() {
        final File file = new File(path);
        Map headers = null;
        if (file.exists() && !alwaysRecheck) {
            headers = new HashMap(1);
            headers.put("If-Modified-Since", DateUtils.formatDate(new Date(file.lastModified())));
        }
        NetworkManager.getInstance(context).sendRequest("GET", url, headers, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        code = statusCode;
                        if (!checkResponse(this) && statusCode == 200
                                && !DataHelper.saveFileByPath(path, responseBody)) {
                            DownloadTask.this.setError(-100, context.getString(R.string.task_failed));
                        }
                    }
                }, true);
    }

    @Override
    public final Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putInt("code", code);
        return b;
    }
}
