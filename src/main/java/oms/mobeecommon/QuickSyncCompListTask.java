/*
 * Fetches the component list from the admin server and makes the local database match it. doWork
 * collects the ids of the enabled components already stored and sends a GET request.
 * QuickSyncCompListCallback then passes the body to parseComponentList. That method inserts
 * unknown components and starts an icon download for each one, and updates only the position of
 * known ones. The known-id set and compListUrl are filled in doWork and read while parsing, so
 * doWork must run first.
 */
package oms.mobeecommon;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Task to get a list of components.
 */

public final class QuickSyncCompListTask extends AbstractTask {
    /**
     * Base host for turning relative icon URLs into absolute ones: the server host, replaced by
     * the admin URL's host when one can be taken from it.
     */
    private String compListUrl = "";
    // a Set is for quick locating only.
    private Set knownComponentIds = new HashSet<String>(50);

    /**
     * Constructor.
     */
    public QuickSyncCompListTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        // The server host is the fallback. It is replaced below whenever the host of the admin URL
        // is non-empty.
        this.compListUrl = CommonUtils.getServerHost(this.context);
        ArrayList<CompTitleItem> enabledComponent = null;

        // build url
        String url = ReaderConfig.getInstance(this.context).adminUrl + "?op=COMPLIST";
        String tempUrl = CacheFile.getHost(url);
        if ((tempUrl != null) && (tempUrl.length() > 0)) {
            this.compListUrl = tempUrl;
        }

        // get the current list
        enabledComponent = DataHelper.getEnabledComps(this.context.getContentResolver());
        // A null list leaves the set empty, so every component in the response will be treated as
        // new.
        if (enabledComponent != null) {
            CompTitleItem item = null;
            for (int i = 0; i < enabledComponent.size(); i++) {
                item = enabledComponent.get(i);
                if (item != null) {
                    this.knownComponentIds.add(item.componentId);
                }
            }
        }

        NetworkManager manager = NetworkManager.getInstance(this.context);
        // The request is asynchronous; the result comes back through
        // QuickSyncCompListCallback.onComplete.
        manager.sendRequest("GET", url, null, null, new QuickSyncCompListCallback(this), true);
    }

    protected final boolean parseComponentList(InputStream in, String cid) {
        boolean success = false;

        try {
            KXmlParser parser = new KXmlParser();
            Component component = new Component();

            // set input and tag
            parser.setInput(in, null);
            // Moves to the root start tag so that the loop below walks its direct children.
            parser.nextTag();

            // components list
            nextComponent:
            while (XmlPullParser.START_TAG == parser.nextTag()) {
                String attribute = parser.getName();

                if ((attribute == null) || (attribute.length() <= 0)) {
                    continue nextComponent;
                }

                // set values
                if ("total".equals(attribute)) {
                    // The "total" element carries nothing used here and is skipped with its whole
                    // subtree.
                    CommonUtils.skipSubtree(parser);
                } // if
                else if ("component".equals(attribute)) {
                    // One Component instance is reused for every element. Because parseXml only
                    // sets the fields present in the XML, these resets stop values from the
                    // previous component leaking into the next one.
                    component.status = 0;
                    component.history = 0;
                    component.time = "";
                    component.url = "";
                    component.componentId = "";
                    component.position = -1;
                    component.title = "";
                    component.version = "";
                    component.description = "";
                    component.author = "";
                    component.category = "";
                    component.iconUrl = "";
                    component.readFlag = false;
                    component.clientSyncMethod = 0;
                    component.clientSyncTime = "0";
                    component.postpone = -1;
                    component.updateTime = 0;

                    component.parseXml(parser);

                    if ((component != null)
                            && (component.componentId != null) && (component.componentId.length() > 0)) {
                        ContentResolver cr = this.context.getContentResolver();

                        // check if this is a new component?
                        if (!this.knownComponentIds.contains(component.componentId)) {
                            Log.d("QuickSyncCompListTask", "[QuickSyncCompListTask.checkComponent] new component: " + component.componentId);
                            component.iconUrl = CacheFile.toAbsoluteUrl(component.iconUrl, this.compListUrl);
                            component.status = 1;
                            DataHelper.insertComp(cr, component);

                            // trigger a task to sync this component
                            SyncCompIconTask cit = new SyncCompIconTask(this.context, new ResultForwarder(this),
                                component.componentId, component.iconUrl);

                            this.attachSubTask(cit);
                            TaskDispatcher.getInstance().schedule(cit, this.defaultErrorCode, this.priority);
                        } // if
                        else {
                            // For a known id, only the position is compared and written back. All
                            // other fields from the response are ignored.
                            Component item = DataHelper.getComp(cr, component.componentId);

                            if (item.position != component.position) {
                                item.position = component.position;
                                DataHelper.updateComp(cr, item);
                            }
                        } // else
                    } // if
                    else {
                        // An element without a component id is logged and skipped.
                        Log.e("QuickSyncCompListTask",
                            "[QuickSyncCompListTask.checkComponent] Invalid param: component: " + component);
                    } // else
                } // if
                else {
                    // Unknown elements are skipped whole so that the parser stays on the root's
                    // children.
                    CommonUtils.skipSubtree(parser);
                    Log.e("QuickSyncCompListTask",
                        "[QuickSyncCompListTask.parseXml] Unsupported value: " + attribute);
                } // else
            }

            // True only when the whole document is read without an exception. Rows inserted before
            // a failure stay in the database.
            success = true;
        } catch (Exception e) {
            Log.e("QuickSyncCompListTask", "[QuickSyncCompListTask.parseXml]", e);
        }

        return success;
    }
}
