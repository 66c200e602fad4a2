/*
 * Downloads the missing pictures of one stored file item. doWork sets error -1 when either id is
 * empty or no file info is stored. Otherwise, for each of the item's imageNum pictures, it builds
 * the cache file name from the item id and a 1-based index. Pictures already stored are skipped,
 * and for each other picture it schedules an ImageDownloadTask subtask for the sized URL with
 * online=1.
 */
package oms.mobeecommon;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public final class PictureSyncTask extends AbstractTask {
    private static final String TAG = "SyncPicTask";

    private   Context   context2 = null;
    private   String  compId = null;
    private   String  itemId = null;

    public PictureSyncTask(Context context, TaskListener listener,
            String compId, String itemId) {
        super(context, listener);
        context2    = context;
        this.compId = compId;
        this.itemId = itemId;
    }

    @Override
    public final void doWork() {
        if (null == compId || compId.length() <= 0
                || null == itemId || itemId.length() <= 0) {
            setError(-1, "");
            Log.e(TAG, "*** param is null ***");
            return;
        }
        
        FileItem item = DataHelper.getFileInfo(context.getContentResolver(), compId, itemId);
        if (null == item) {
            setError(-1, "");
            Log.e(TAG, "*** param is null 2 ***");
            return;
        }
        
        int imageNum = item.imageNum;
        int index ;
        // With imageNum 0 or less nothing is scheduled, and an empty sized URL skips only that
        // picture.
        for (index = 0; index < imageNum; index ++) {
            String fileName = CacheFile.buildCacheFileName(item.itemId, index + 1, "jpg");
            Uri uri = DataHelper.getPicUri(item.componentId,
                                           item.itemId, 
                                           fileName);
            if (DataHelper.hasUriData(context2.getContentResolver(), uri)) {
                continue;
            }
            
            final String url = CommonUtils.buildSizedUrl(context2, item.url, fileName);
            if (null != url && url.length() > 0) {
                String imgUrl = CacheFile.setUrlParam(url, 
                        "online", 
                        "1");
                ImageDownloadTask task = new ImageDownloadTask(
                        context2,
                        new ResultForwarder(this),
                        imgUrl,
                        uri);
                attachSubTask(task);
                TaskDispatcher.getInstance().schedule(task, defaultErrorCode, priority);
            }
        }
    }
    
}
