package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oms.mspaces.R;

/**
 * Downloads an item's first page: its text (through HtmlTxtInputStream), the
 * metadata of its page (meta page_num, image_num, source_url, bqdl_url) and its first
 * picture; with loadSubTxt its other pages, with loadImage all its pictures.
 */
public final class ItemDownloadTask extends AbstractTask implements HtmlTagCallback {
    private static final String TAG = "ItemDownloadTask";

    private final FileItem item = new FileItem();
    private final boolean loadSubTxt;
    private final boolean loadImage;
    private final boolean loadLastImageFirst;
    private final boolean online;

    public ItemDownloadTask(Context context, TaskListener listener, String compId, String itemId,
            String url, boolean loadSubTxt, boolean loadImage, boolean loadLastImageFirst,
            boolean online) {
        super(context, listener);
        item.componentId = compId;
        item.itemId = itemId;
        item.url = url;
        this.loadSubTxt = loadSubTxt;
        this.loadImage = loadImage;
        this.loadLastImageFirst = loadLastImageFirst;
        this.online = online;
    }

    @Override
    public final void doWork() {
        String remote = online ? CacheFile.setUrlParam(item.url, "online", "1") : item.url;
        NetworkManager.getInstance(context).sendRequest("GET", remote, null, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        if (!checkResponse(this)) {
                            savePage(responseBody);
                        }
                    }
                }, true);
    }

    private void savePage(byte[] body) {
        ContentResolver cr = context.getContentResolver();
        byte[] txt = readText(body, this);
        if (txt == null) {
            setError(-5, context.getString(R.string.ERRM_SERVER_ERROR) + " empty");
            return;
        }
        DataHelper.saveTxt(cr, item.componentId, item.itemId, txt);
        FileItem stored = DataHelper.getFileInfo(cr, item.componentId, item.itemId);
        if (stored != null) {
            stored.pageNum = item.pageNum;
            stored.imageNum = item.imageNum;
            stored.sourceUrl = item.sourceUrl;
            stored.bqdlUrl = item.bqdlUrl;
            stored.picList = item.picList;
            stored.imageFlag = stored.imageFlag || item.imageNum > 0;
            DataHelper.updateFileInfo(cr, stored);
        }
        processItem(context, this, stored != null ? stored : item, loadSubTxt, loadImage, loadLastImageFirst);
    }

    public final void onImageFound(String imgUrl) {
        item.picList.add(imgUrl);
    }

    public final void onMetaFound(String name, String value) {
        if ("page_num".equals(name)) { // "n/N" or "N": the item has N pages
            item.pageNum = CacheFile.parseInt(value.substring(value.indexOf('/') + 1), 0);
        } else if ("image_num".equals(name)) {
            item.imageNum = CacheFile.parseInt(value, 0);
        } else if ("source_url".equals(name)) {
            item.sourceUrl = value;
        } else if ("bqdl_url".equals(name)) {
            item.bqdlUrl = value;
        }
    }

    /** The text of an HTML page, null if there is none. */
    static byte[] readText(byte[] html, HtmlTagCallback callback) {
        if (html == null || html.length <= 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(html.length);
        try {
            InputStream in = new HtmlTxtInputStream(new ByteArrayInputStream(html), callback);
            for (int c = in.read(); c != -1; c = in.read()) {
                out.write(c);
            }
        } catch (IOException e) {
            Log.e(TAG, "readText", e);
            return null;
        }
        return out.toByteArray();
    }

    /**
     * Schedules under the parent the missing first picture of an item (the last one
     * with loadLastImageFirst), all its pictures with loadImage, its pages 2..n with
     * loadSubTxt.
     */
    public static void processItem(Context context, AbstractTask parent, FileItem item,
            boolean loadSubTxt, boolean loadImage, boolean loadLastImageFirst) {
        ContentResolver cr = context.getContentResolver();
        FileItem f = DataHelper.getFileInfo(cr, item.componentId, item.itemId);
        if (f == null) {
            f = item;
        }
        int images = f.imageNum > 0 ? f.imageNum : (f.imageFlag ? 1 : 0);
        int count = loadImage ? images : Math.min(images, 1);
        for (int i = 0; i < count; i++) {
            String name = CacheFile.buildCacheFileName(f.itemId, loadLastImageFirst ? images - i : i + 1, "jpg");
            Uri uri = DataHelper.getPicUri(f.componentId, f.itemId, name);
            if (!DataHelper.hasUriData(cr, uri)) {
                String url = CacheFile.setUrlParam(CommonUtils.buildSizedUrl(context, f.url, name), "online", "1");
                schedule(parent, new ImageDownloadTask(context, new ResultForwarder(parent), url, uri));
            }
        }
        for (int page = 2; loadSubTxt && page <= f.pageNum; page++) {
            Uri uri = DataHelper.getTxtUri(f.componentId, f.itemId, page);
            if (!DataHelper.hasUriData(cr, uri)) {
                String url = CommonUtils.resolveUrl(f.url, CacheFile.buildCacheFileName(f.itemId, page, null));
                schedule(parent, new PageFileTask(context, new ResultForwarder(parent),
                        CacheFile.setUrlParam(url, "online", "1"), uri));
            }
        }
    }

    private static void schedule(AbstractTask parent, AbstractTask sub) {
        parent.attachSubTask(sub);
        TaskDispatcher.getInstance().schedule(sub, parent.defaultErrorCode, parent.priority);
    }
}
