/*
 * Downloads the SNS configuration XML from the server and makes the stored SNS list match it.
 * doWork sends the request, and SnsListCallback passes the body to parseSnsList. That method saves
 * each item with one shared timestamp, records the time of the fetch, deletes older entries, and
 * removes the icons of deleted entries.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A task to download the list of SNS.
 */

public final class SnsListTask extends AbstractTask {
    /**
     * logging TAG.
     */
    protected static String TAG = "SNSListTask[r]";

    /**
     * Set by buildUrl in both constructors, from the server host in the current context.
     */
    private String listUrl = null;

    /**
     * Constructor.
     */
    public SnsListTask() {
        super();
        this.buildUrl();
    }

    /**
     * Constructor.
     */
    public SnsListTask(Context context, TaskListener listener) {
        super(context, listener);
        this.buildUrl();
    }

    /**
     * Build URL of SNS.
     */
    private void buildUrl() {
        // Always plain http, with the fixed path /phone/snsconf.xml.
        this.listUrl = "http://" + CommonUtils.getServerHost(this.context) + "/phone/snsconf.xml";
    }

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        NetworkManager manager = NetworkManager.getInstance(this.context);

        manager.sendRequest("GET", this.listUrl, null, null, new SnsListCallback(this), true);
    }

    /**
     * Parse SNS list.
     */
    protected final void parseSnsList(byte[] body) {
        try {
            ByteArrayInputStream inStream = new ByteArrayInputStream(body);
            KXmlParser xmlParser = new KXmlParser();

            // The body is parsed in the platform's default way; the null argument lets the parser
            // detect the encoding.
            xmlParser.setInput(inStream, null);
            // Get the root start tag
            xmlParser.nextTag();
            // Get the start tag of the first item
            xmlParser.nextTag();

            // One timestamp is used both for every saveSns call and as the cut-off for deleting
            // old entries.
            long getSnsTime = System.currentTimeMillis();
            SnsShareInfo snsItem = null;
            boolean snsAdded = false;
            while (true) {
                // The outer loop runs while the parser is on an item's start tag. Reaching the
                // root's end tag stops it.
                if (XmlPullParser.START_TAG != xmlParser.getEventType()) {
                    break;
                }

                String name = null;
                String value = null;
                snsItem = new SnsShareInfo();

                // Reads the item's text-only children. Names other than id, name, icon_hdpi and
                // ename are read and ignored.
                while (xmlParser.nextTag() == XmlPullParser.START_TAG) {
                    // Get detail info of the item
                    name = xmlParser.getName();
                    value = xmlParser.nextText();
                    if ("id".equals(name)) {
                        snsItem.snsId = value;
                        continue;
                    }

                    if ("name".equals(name)) {
                        snsItem.name = value;
                        continue;
                    }

                    if ("icon_hdpi".equals(name)) {
                        snsItem.icon = value;
                        continue;
                    }

                    if ("ename".equals(name)) {
                        snsItem.enName = value;
                    }
                }

                // Read the end tag of the item
                xmlParser.nextTag();

                DataHelper.saveSns(this.context.getContentResolver(),
                    snsItem, getSnsTime);
                // Records that at least one item was saved, so that the fetch time below is stored
                // only for a non-empty list.
                snsAdded = true;
            }

            if (snsAdded) {
                // mark that we have got SNS just now
                ConfigStore.setValue(this.context.getContentResolver(), "borqs.mReader",
                        "last_get_sns_time", "" + getSnsTime);
            } // if

            // clean old SNS
            int count = DataHelper.deleteSnsOlderThan(this.context.getContentResolver(), getSnsTime);

            if (count > 0) {
                Log.d(SnsListTask.TAG, "delete " + count + " old SNS");

                // clean icons of SNS deleted
                ArrayList<String> allIds = DataHelper.getSnsIds(this.context.getContentResolver());

                DataHelper.cleanIcons(this.context, allIds);
            } // if
        } catch (Exception e) {
            // Any parse or database error gives error -1 with the invalid-response message. Items
            // saved before the error stay in the database.
            Log.e(SnsListTask.TAG, "" + e);
            this.setError(-1,
                this.context.getResources().getString(R.string.error_invalid_response));
        }
    }

}
