/*
 * Sends one statistics counter update to the server as a GET request. The parent item id, sub-item
 * name and increment are added to the configured opstat URL as query parameters.
 * StatisticsCallback handles the reply, and parseStatisticsResponse logs the status and message
 * elements in it.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Task to send Statistics to the server.
 */
public final class StatisticsTask extends AbstractTask {
    /**
     * member variable.
     */
    private int parentItemId = 1;
    /**
     * member variable.
     */
    private String subItemName = null;
    /**
     * member variable.
     */
    private int increment = 1;

    /**
     * Constructor.
     */
    public StatisticsTask(Context context, TaskListener listener, int parentItemId,String subItemName, int increment) {
        super(context, listener);
        this.parentItemId = parentItemId;
        this.subItemName = subItemName;
        this.increment = increment;
    }

    /**
     * Parse the statistics response.
     */
    static boolean parseStatisticsResponse(InputStream input) {
        boolean success = false;

        try {
            KXmlParser parser = new KXmlParser();

            // set input and tag
            parser.setInput(input, null);
            parser.nextTag();

            String attribute = null;
            String value = null;

            while (XmlPullParser.START_TAG == parser.nextTag()) {
                // get field and text
                attribute = parser.getName();

                if ("status".equals(attribute)) {
                    value = parser.nextText();
                    Log.d("StatisticsTask", "<status>" + value + "</status>");
                } // if
                else if ("msg".equals(attribute)) {
                    value = parser.nextText();
                    Log.d("StatisticsTask", "<msg>" + value +"</msg>");
                } // if
                else {
                    CommonUtils.skipSubtree(parser);
                } // if
            }

            success = true;
        } // try
        catch (Exception e) {
            Log.e("StatisticsTask", e.toString());
        } // catch

        return success;
    } // parseStatisticsResponse

    /**
     * @see AbstractTask#doWork()
     */
    @Override
    public final void doWork() {
        String requestUrl = ReaderConfig.getInstance(this.context).opstatUrl;
        // Each setUrlParam call returns a new URL string. For example, parentItemId 3 and
        // increment 1 add parentItemId=3 and increment=1 to opstatUrl.
        requestUrl = CacheFile.setUrlParam(requestUrl, "parentItemId", "" + this.parentItemId);
        requestUrl = CacheFile.setUrlParam(requestUrl, "subItemName", this.subItemName);
        requestUrl = CacheFile.setUrlParam(requestUrl, "increment", "" + this.increment);

        NetworkManager networkManager = NetworkManager.getInstance(this.context);
        StatisticsCallback callback = new StatisticsCallback(this);

        networkManager.sendRequest("GET", requestUrl, null, null, callback, true);
    }
}
