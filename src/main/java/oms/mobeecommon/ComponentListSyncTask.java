/*
 * Syncs the stored component list against a server list, then queues one detail sync for each
 * component that needs it. doWork builds the request URL and sends a GET whose callback passes the
 * body to parseXml. parseXml walks the components element, updates stored components, collects
 * URLs into pendingUrls and removes each listed id from staleComponentIds. Each release call
 * schedules one queued URL as a ComponentSyncTask subtask and returns early. It reaches
 * super.release only when the queue is empty, the task is cancelled or an error is set. onFinished
 * deletes the previously enabled components that the server did not list.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import oms.mspaces.R;
import oms.mspaces.services.SyncService;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ComponentListSyncTask extends AbstractTask {
    private static final String TAG = "SyncCompListTask";

    /**
     * Holds the ids of components that were enabled before this sync, minus every valid id the
     * server lists. It stays null when no valid component was parsed, and then onFinished deletes
     * nothing.
     */
    private Set staleComponentIds = null;
    private String overrideUrl = "";
    private boolean loadImage = false;
    private boolean forceUpdate = false;
    private boolean loadContent = false;

    public ComponentListSyncTask(Context context, TaskListener listener,
            String overwriteUrl, boolean loadContent,
            boolean loadImage, boolean forceCacheUpdate) {
        super(context, listener);
        this.overrideUrl = overwriteUrl;
        this.loadContent = loadContent;
        this.loadImage = loadImage;
        this.forceUpdate = forceCacheUpdate;
    }

    private byte[] data = null;
    /**
     * Holds the detail URLs still to sync, which release takes from the front one per call.
     */
    private LinkedList pendingUrls = new LinkedList();

    private boolean parseComponents(KXmlParser xml) throws IOException, XmlPullParserException {
        // Each child of components must be a component tag. require throws otherwise, and parseXml
        // catches that and reports error -5.
        while (XmlPullParser.START_TAG == xml.nextTag()) {
            xml.require(XmlPullParser.START_TAG, null, "component");

            String url = null;
            String time = null;
            String compId = null;
            String title = null;
            // Position is 0 when the tag is absent, empty or not a number, and that 0 is also
            // written to an existing component.
            int position = 0;

            while (XmlPullParser.START_TAG == xml.nextTag()) {
                String tag = xml.getName();
                String value = xml.nextText();

                if ("component_id".equals(tag)) {
                    compId = value;
                } else if ("time".equals(tag)) {
                    time = value;
                } else if ("url".equals(tag)) {
                    url = value;
                } else if ("title".equals(tag)) {
                    title = value;
                } else if ("position".equals(tag)) {
                    if (null != value && value.length() > 0) {
                        try {
                            position = Integer.valueOf(value).intValue();
                        } catch (NumberFormatException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }

            }

            // A component missing its id, time or url is skipped before its id is removed from
            // staleComponentIds.
            if (null == compId || compId.length() <= 0
                    || null == time || time.length() <= 0
                    || null == url || url.length() <= 0) {
                Log.e(TAG, "Invalid param: component_id: " + compId
                        + ", time: " + time
                        + ", url: " + url);
                continue;
            }


            ContentResolver resolver = context.getContentResolver();
            // The set is built once, on the first valid component, so it reflects storage before
            // any insert below.
            if (null == staleComponentIds) {
                ArrayList<CompTitleItem> titles = DataHelper.getEnabledComps(resolver);
                staleComponentIds = new HashSet(20);
                if (titles != null && titles.size() > 0) {
                    for (CompTitleItem c : titles) {
                        if (c != null && c.componentId != null)
                            staleComponentIds.add(c.componentId);
                    }
                }
            }
            staleComponentIds.remove(compId);

            Component oldComp = DataHelper.getComp(context.getContentResolver(), compId);
            // An unknown component is always queued for a detail sync but is inserted here only
            // when it has a non-empty title. Otherwise ComponentSyncTask inserts it when it
            // finishes.
            if (null == oldComp) {
                pendingUrls.add(url);
                if (null != title && title.length() > 0) {
                    Component comp = new Component();
                    comp.componentId = compId;
                    comp.status = 1;
                    comp.title = title;
                    comp.position = position;
                    comp.url = url;
                    DataHelper.insertComp(context.getContentResolver(), comp);
                }
            } else {
                // A listed component is marked status 1 and takes the server's url and position;
                // its title changes only when a non-empty one is sent.
                oldComp.status = 1;

                if (null != title && title.length() > 0)
                    oldComp.title = title;
                oldComp.position = position;
                oldComp.url = url;
                DataHelper.updateComp(context.getContentResolver(), oldComp);
                // An existing component is queued when forceUpdate is set or when the sent time
                // string differs from the stored one, e.g. stored "100" and sent "101".
                if (!forceUpdate) {
                    if (!time.equals(oldComp.time)) {
                        pendingUrls.add(url);
                    }
                } else {
                    pendingUrls.add(url);
                }
            }

        }
        return true;
    }

    @Override
    public final void doWork() {
        SyncService.start(context);

        // Uses the configured query URL unless overrideUrl is non-empty. Region and channel
        // parameters are added only when set to something other than empty or "all", and the URL
        // is then localized.
        String serverAddr = ReaderConfig.getInstance(context).queryUrl;
        if (null != overrideUrl && overrideUrl.length() > 0)
            serverAddr = overrideUrl;

        String regionName = ReaderConfig.getInstance(context).regionControl;
        if (null != regionName && regionName.length() > 0
                && !"all".equals(regionName)) {
            serverAddr = CacheFile.setUrlParam(serverAddr,
                    "region", regionName);
        }

        String channelName = ReaderConfig.getInstance(context).marketControl;
        if (null != channelName && channelName.length() > 0
                && !"all".equals(channelName)) {
            serverAddr = CacheFile.setUrlParam(serverAddr,
                    "channel", channelName);
        }

        serverAddr = CommonUtils.getLocalizedUrl(serverAddr);

        NetworkManager.getInstance(context).sendRequest("GET", serverAddr,
                null, null, 
                new ComponentListCallback(this), true);
    }

    /**
     * Moves onto the root tag and reads its children: basic is skipped whole and components is
     * parsed. Any exception sets error -5 with the exception class and message and returns false.
     * Database writes already made stay in place.
     */
    protected final boolean parseXml(InputStream inputStream, String encoding) {
        boolean isOK = true;
        try {
            KXmlParser xml = new KXmlParser();
            xml.setInput(inputStream, null);

            xml.nextTag();
            while (XmlPullParser.START_TAG == xml.nextTag()) {
                if ("basic".equals(xml.getName()))
                    CommonUtils.skipSubtree(xml);
                else if ("components".equals(xml.getName())) {
                    parseComponents(xml);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[SyncComponentListTask.parseXml]", e);
            setError(-5, context
                    .getString(R.string.ERRM_SERVER_ERROR)
                    + " " + e.getClass().getName() + ":" + e.getMessage());
            isOK = false;
        }
        return isOK;
    }

    @Override
    public final synchronized void release() {
        try {
            // Schedules at most one pending URL per call as a ComponentSyncTask whose results
            // forward to this task, then returns without super.release. Once the task is cancelled
            // or has an error code, remaining URLs are not scheduled.
            if (pendingUrls.size() > 0 && !isCancelled()
                    && getErrorCode() == 0) {
                String listUrl = (String) pendingUrls.removeFirst();
                ComponentSyncTask compTask = new ComponentSyncTask(context,
                        new ResultForwarder(this), listUrl, true, loadContent,
                        loadImage);
                attachSubTask(compTask);
                TaskDispatcher.getInstance().schedule(compTask, defaultErrorCode, priority);
                return;
            }
        } catch (Exception ex) {
            // A failure while scheduling sets error -100 and falls through to the normal release.
            Log.e(TAG, "Exception", ex);
            setError(-100, context
                    .getString(R.string.task_failed)
                    + " " + ex.getClass().getName() + ":" + ex.getMessage());
        }

        // The forceSyncComps setting is cleared only after an error-free run.
        if (errorCode == 0) {
            if (ReaderConfig.getInstance(context).forceSyncComps)
                ReaderConfig.getInstance(context).setForceSyncComps(false);
        }
        super.release();
    }

    @Override
    public final void onFinished() {
        ContentResolver resolver = context.getContentResolver();
        if (null != staleComponentIds) {
            Iterator it = staleComponentIds.iterator();
            while (it.hasNext()) {
                String compId = (String) it.next();
                if (null != compId && compId.length() > 0) {
                    DataHelper.deleteComp(resolver, compId);
                }
            }
        }

        super.onFinished();
    }

}
