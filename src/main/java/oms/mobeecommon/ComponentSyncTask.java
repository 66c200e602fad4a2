/*
 * Fetches one component's detail XML, stores the component and its file list, and launches
 * downloads for files that are new or incomplete. doWork adds hp, allPage and, for auto push,
 * client sync parameters to the URL, then sends a GET. ComponentSyncCallback passes the body to
 * parseXml, which fills component from simple tags and items from the data element. onFinished
 * merges this with stored data: it replaces the file rows, deletes files no longer listed,
 * schedules download and icon subtasks, and updates the read flag and time. component and items
 * are set to null at the end, so neither may be used after onFinished.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import oms.mspaces.R;
import oms.mspaces.services.SyncService;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ComponentSyncTask extends AbstractTask {
    private static final String TAG = "SyncCompTask";

    private String url = "";
    private boolean notifyHost = false;
    private boolean loadContent = true;
    private boolean loadImage = false;

    /**
     * Filled by parseXml, read by ComponentSyncCallback for postpone and written to storage by
     * onFinished.
     */
    Component component = new Component();
    private ArrayList items = new ArrayList(150);
    /**
     * Auto-push state shared with ComponentSyncCallback: nextPushTime is minutes since midnight
     * and is negative when unset, and pushTimeSpec carries the increment after its "+".
     */
    boolean autoPush = false;
    int nextPushTime = -1;
    String pushTimeSpec = "";
    private int syncMethod = 0;

    public ComponentSyncTask(Context context, TaskListener listener,
            String url, boolean notifyHost,
            boolean loadContent, boolean loadImage) {
        super(context, listener);
        this.url = url;
        this.notifyHost = notifyHost;
        this.loadContent = loadContent;
        this.loadImage = loadImage;
    }

    /**
     * Auto-push constructor: it turns on autoPush and the client sync parameters, passes a null
     * listener to the superclass, and leaves notifyHost false.
     */
    public ComponentSyncTask(Context context, TaskListener listener,
            String url, boolean loadContent, boolean loadImage,
            String timeSpec, int nextPushTime, int methodType) {
        super(context, (TaskListener) null);
        this.url = url;
        this.loadContent = loadContent;
        this.loadImage = loadImage;
        autoPush = true;
        this.nextPushTime = nextPushTime;
        pushTimeSpec = timeSpec;
        syncMethod = methodType;
    }

    /**
     * Expects the data element to hold one wrapper element whose children are file items, each
     * with text fields. The final nextTag moves past the closing data tag.
     */
    private boolean parseItems(KXmlParser xml) throws IOException,
            XmlPullParserException {
        if (XmlPullParser.START_TAG == xml.nextTag()) {
            while (XmlPullParser.START_TAG == xml.nextTag()) {
                FileItem item = new FileItem();

                while (XmlPullParser.START_TAG == xml.nextTag()) {
                    String key = xml.getName();

                    // depend has nested elements, so it is skipped as a subtree before nextText,
                    // which reads only text-only elements.
                    if ("depend".equals(key)) {
                        CommonUtils.skipSubtree(xml);
                        continue;
                    }

                    String value = xml.nextText();

                    if (null == key || key.length() <= 0) {
                        continue;
                    }

                    // name, path, size and crc32 are read and ignored. icon counts as set for any
                    // value other than "0".
                    if ("id".equals(key)) {
                        item.itemId = value;
                    } else if ("name".equals(key)) {
                    } else if ("title".equals(key)) {
                        item.title = value;
                    } else if ("url".equals(key)) {
                        item.url = value;
                    } else if ("path".equals(key)) {
                    } else if ("content_type".equals(key)) {
                        item.note = value;
                    } else if ("size".equals(key)) {
                    } else if ("crc32".equals(key)) {
                    } else if ("time".equals(key)) {
                        item.time = value;
                    } else if ("icon".equals(key)) {
                        item.imageFlag = !value.equals("0");
                    } else {
                        Log
                                .e("FileItem", "Unsupported value: " + key);
                    }
                }

                // Items whose content type starts with image or text/xml are left out of the file
                // list.
                if (!item.note.startsWith("image")
                        && !item.note.startsWith("text/xml"))
                    items.add(item);

            }

            xml.nextTag();
        }
        return true;
    }

    @Override
    public final void doWork() {
        if (loadContent)
            SyncService.start(context);


        if (url.indexOf("hp=") < 0) {
            if (url.indexOf("?") < 0) {
                url += "?hp=1";
            } else {
                url += "&hp=1";
            }
        }

        String realUrl = url;

        // The host callback receives the URL before allPage and the auto-push parameters are
        // added.
        if (notifyHost && DeviceRuntime.resultCallback != null)
            DeviceRuntime.resultCallback.onResultWithFlag(realUrl, loadContent);

        realUrl = CacheFile.setUrlParam(realUrl, "allPage", "1");

        if (autoPush) {
            // Auto-push requests also report the sync method and the current hour and minute as
            // formatted by CacheFile.formatTime.
            realUrl += "&clientSyncMethod=" + syncMethod;
            Calendar c = Calendar.getInstance();
            realUrl += "&clientSyncTime="
                    + CacheFile.formatTime(c.get(Calendar.HOUR_OF_DAY), c
                            .get(Calendar.MINUTE));
        }

        NetworkManager.getInstance(context).sendRequest("GET", realUrl, null,
                null, new ComponentSyncCallback(this), true);
    }

    protected final void parseXml(InputStream inputStream, String encoding) {
        try {
            KXmlParser xml = new KXmlParser();
            xml.setInput(inputStream, null);

            xml.nextTag();
            // Children of the root: arch is skipped, data is parsed as the file list, and any
            // other tag's text is passed to component.setField by tag name. Any exception sets
            // error -5, and values already read stay in component.
            while (XmlPullParser.START_TAG == xml.nextTag()) {
                String item = xml.getName();
                if (null == item || item.length() <= 0)
                    continue;
                if ("arch".equals(item)) {
                    CommonUtils.skipSubtree(xml);
                    continue;
                }

                if ("data".equals(item)) {
                    parseItems(xml);
                } else {
                    String text = xml.nextText();
                    component.setField(item, text);
                }
            }
          } catch (Exception ex) {
            Log.e(TAG, "exception ", ex);
            setError(-5, context
                    .getString(R.string.ERRM_SERVER_ERROR)
                    + " " + ex.getClass().getName() + ":" + ex.getMessage());
        }
    }

    @Override
    public final Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("url", url);
        return b;
    }

    @Override
    public final void onFinished() {
        // Nothing below runs when an error was set earlier, including by parseXml or the callback.
        if (getErrorCode() == 0) {
            ContentResolver resolver = context.getContentResolver();
            String compId = component.componentId;
            if (compId != null && compId.length() > 0) {
                // For auto push the server's postpone decides the outcome: a negative value sets
                // error -5, a positive one means the server is busy and nothing is stored, and 0
                // lets the sync go on. Both early exits still clear the parsed data and call
                // super.onFinished.
                if (autoPush) {
                    if (component.postpone < 0) {
                        setError(-5, context
                                .getString(R.string.ERRM_SERVER_ERROR)
                                + " No postpone");
                        component = null;
                        items = null;
                        super.onFinished();
                        return;
                    } else if (component.postpone > 0) {
                        Log.e(TAG, "Server is busy, do not Auto push now, compId: " + compId);
                        component = null;
                        items = null;
                        super.onFinished();
                        return;
                    } else {
                        Log.d(TAG, "<PUSH>OK! Auto push now, compId: " + compId);
                    }
                }
                Component oldComp = DataHelper.getComp(resolver,
                        compId);
                // A known component keeps its stored status and history. A new one gets status 1
                // when its position is not -1, otherwise history 1.
                if (null != oldComp) {
                    component.status = oldComp.status;
                    component.history = oldComp.history;
                    DataHelper.updateComp(resolver, component);
                } else {
                    if (component.position != -1) {
                        component.status = 1;
                    } else {
                        component.history = 1;
                    }
                    DataHelper.insertComp(resolver, component);
                }
                if (null == component.urlPattern
                        || component.urlPattern.length() <= 0) {
                    if (items.size() > 0) {
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            FileItem depItem = (FileItem) it.next();
                            if (null != depItem && null != depItem.url) {
                                int pos = depItem.url.lastIndexOf('/');
                                if (pos >= 0) {
                                    component.urlPattern = depItem.url
                                            .substring(0, pos + 1);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Item URLs are built from urlPattern. Without one, error -5 is set after the
                // component row has already been written.
                if (null != component.urlPattern
                        && component.urlPattern.length() > 0) {
                    String host = CacheFile.getHost(url);
                    component.iconUrl = CacheFile.toAbsoluteUrl(
                            component.iconUrl, host);
                    ArrayList oldItems = DataHelper.getCompFiles(resolver,
                            compId);
                    ArrayList keptItems = new ArrayList(150);
                    Iterator oldFileIt ;
                    // Each new item takes the first stored file whose itemId has the same
                    // hashCode. Matches move from oldItems to keptItems, so oldItems ends up
                    // holding only the files the server no longer lists.
                    if (oldItems != null && oldItems.size() > 0) {
                        Iterator fileIt = items.iterator();
                        while (fileIt.hasNext()) {
                            FileItem fileItem = (FileItem) fileIt.next();
                            int oldSize = oldItems.size();
                            for (int i = 0; i < oldSize; i++) {
                                FileItem oldFile = (FileItem) oldItems
                                        .get(i);
                                if (null != oldFile && null != oldFile.itemId
                                        && fileItem.itemId.hashCode() == oldFile.itemId
                                                .hashCode()) {
                                    keptItems.add(oldFile);
                                    oldItems.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    keptItems.trimToSize();
                    items.trimToSize();

                    ContentValues[] values = new ContentValues[items.size()];

                    // at most 150 rows are written; known items keep their stored values
                    int keptSize = keptItems.size();
                    int valueCount = 0;
                    for (int index = 0; index < items.size() && valueCount < 150; index++) {
                        FileItem newFile = (FileItem) items.get(index);
                        int keptIndex;
                        for (keptIndex = 0; keptIndex < keptSize; keptIndex++) {
                            FileItem fileItem = (FileItem) keptItems.get(keptIndex);
                            if (newFile.itemId.hashCode() == fileItem.itemId
                                    .hashCode()) {
                                values[valueCount] = FileItem.toContentValues(fileItem);
                                valueCount++;
                                break;
                            }
                        }
                        // An item with no kept match gets this component's id and a URL resolved
                        // from urlPattern and its itemId before conversion.
                        if (keptIndex >= keptSize) {
                            newFile.componentId = compId;
                            newFile.url = CommonUtils.resolveUrl(
                                    component.urlPattern, newFile.itemId);
                            values[valueCount] = FileItem.toContentValues(newFile);
                            valueCount++;
                        }
                    }

                    // Deletes all rows under the component's item URI and replaces them in one
                    // bulk insert, then notifies observers.
                    Uri uri = DataHelper.getItemUri(compId, null);
                    resolver.delete(uri, null, null);
                    resolver.bulkInsert(uri, values);
                    resolver.notifyChange(uri, null);

                    // Files left in oldItems have their stored data deleted, and pkgFile is
                    // flushed once after the loop.
                    if (null != oldItems && oldItems.size() > 0) {
                        oldFileIt = oldItems.iterator();
                        while (oldFileIt.hasNext()) {
                            FileItem item = (FileItem) oldFileIt.next();
                            if (null != item && null != item.itemId) {
                                Log.d(TAG, "delete file item. compId: "
                                        + compId + ", itemId: " + item.itemId);
                                DataHelper.deleteFileData(resolver, item);
                            }
                        }
                        DataHelper.pkgFile.flush();
                    }

                    // changedCount counts only new items and items whose time changed, and it
                    // decides the read flag below.
                    int changedCount = 0;
                    Iterator fileIt = items.iterator();
                    while (fileIt.hasNext()) {
                        FileItem item = (FileItem) fileIt.next();
                        item.componentId = compId;
                        item.url = CommonUtils.resolveUrl(component.urlPattern,
                                item.itemId);
                        // Kept files are matched here by equal itemId, and the last match wins.
                        Iterator keptIt = keptItems.iterator();
                        FileItem oldFile = null;
                        while (keptIt.hasNext()) {
                            FileItem keptFile = (FileItem) keptIt.next();
                            if (!keptFile.itemId.equals(item.itemId))
                                continue;
                            oldFile = keptFile;
                        }
                        boolean doDownload;
                        boolean fullDownload;
                        // A new item, or one whose time changed, needs a full download, and a
                        // changed time first deletes the old data and updates the file info. A
                        // missing text also needs a full download. With a picture list, only a
                        // missing picture triggers a partial download. Any other item gets a
                        // partial download.
                        if (null == oldFile) {
                            changedCount++;
                            fullDownload = true;
                            doDownload = true;
                        } else if (item.time != null
                                && !oldFile.time.equals(item.time)) {
                            DataHelper.deleteFileData(resolver,
                                    oldFile);
                            DataHelper.updateFileInfo(resolver, item);
                            changedCount++;
                            doDownload = true;
                            fullDownload = true;
                        } else if (! DataHelper.hasTxt(resolver, item.componentId, item.itemId)) {
                            doDownload = true;
                            fullDownload = true;
                        } else if (null != item.picList && item.picList.size() > 0) {
                            doDownload = false;
                            fullDownload = false;
                            Iterator picList = item.picList.iterator();
                            while (picList.hasNext()) {
                                String fileName = (String)picList.next();
                                if (! DataHelper.hasPic(resolver, 
                                        item.componentId, 
                                        item.itemId, 
                                        fileName)) {
                                    doDownload = true;
                                    break;
                                }
                            }
                        } else {
                            doDownload = true;
                            fullDownload = false;
                        }

                        if (doDownload) {
                            String relUrl = item.url;

                            // Content loads, and image loads that need a full download, run as a
                            // subtask with priority at least 3. An image-only partial load runs
                            // inline through ItemDownloadTask.processItem.
                            if (loadContent || (loadImage && fullDownload)) {
                                ItemDownloadTask itemTask = new ItemDownloadTask(
                                        context, new ResultForwarder(this),
                                        compId, item.itemId, relUrl,
                                        loadContent, loadImage, false,
                                        false);
                                attachSubTask(itemTask);
                                TaskDispatcher.getInstance().schedule(itemTask, 
                                        defaultErrorCode,
                                        Math.max(3, priority));
                            } else if (loadImage) {
                                ItemDownloadTask.processItem(context, this, item, false,
                                        false, false);
                            }
                        }
                      }

                    // An icon subtask is scheduled only when no icon is stored for the component.
                    if (!DataHelper.hasIcon(resolver, compId)) {
                        SyncCompIconTask sub = new SyncCompIconTask(context,
                                new ResultForwarder(this), compId,
                                component.iconUrl);
                        attachSubTask(sub);
                        TaskDispatcher.getInstance().schedule(sub, defaultErrorCode, priority);
                    }

                    // The read flag carries over from the stored component and is cleared when any
                    // item is new or changed.
                    if (oldComp != null) {
                        component.readFlag = oldComp.readFlag;
                    }
                    component.url = url;
                    if (changedCount > 0) {
                        component.readFlag = false;
                    }
                    component.updateTime = System.currentTimeMillis();
                    DataHelper.updateComp(resolver, component);
                } else {
                    setError(-5, context
                            .getString(R.string.ERRM_SERVER_ERROR)
                            + " No data base URL");
                }
            } else {
                // A reply without a component id sets error -8.
                setError(-8, context
                        .getString(R.string.ERRM_SERVER_ERROR)
                        + this.context
                                .getString(R.string.ERRM_CONTENT_IS_NULL));
            }
        }

        // The parsed data is dropped here so that it can be garbage collected.
        component = null;
        items = null;

        super.onFinished();
    }
}
