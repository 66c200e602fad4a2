/*
 * Asks the admin endpoint to remove one component and reads back whether it was removed. doWork
 * builds a GET URL with op COMPREMOVE and the component id, and sends it with a DelCompCallback.
 * The callback later calls parseXml on the reply. parseXml sets the package-visible removed flag,
 * which the callback reads to choose between an error and deleting the local copy.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class DelCompTask extends AbstractTask
{
    /**
     * Id of the component to remove. parseXml matches it against ids in the reply, and
     * DelCompCallback uses it to delete the local row after success.
     */
    String compId;
    /**
     * parseXml sets this to true only when the reply's component carrying this compId has status
     * 0; otherwise it stays false.
     */
    boolean removed = false;

    /** Constructor. */
    public DelCompTask(Context context, TaskListener listener, String compId)
    {
        super(context, listener);
        this.compId = compId;
    }

    @Override
    public final void doWork()
    {
        ///@ MAKE REQUEST URL
        // 删除取消订阅
        ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.adminUrl + "?op=COMPREMOVE";
        
        // 刊物id
        
        url += "&compid=" + compId;

        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
                "GET", url, null, null, new DelCompCallback(this), true);
    }

    protected final boolean parseXml(InputStream is, String encoding)
    {
        try
        {
            KXmlParser compParser = new KXmlParser();
            compParser.setInput(is, null);

            // The first nextTag moves onto the root element; the loop then walks the root's direct
            // children.
            compParser.nextTag();
            while (XmlPullParser.START_TAG == compParser.nextTag())
            {
                // Cancel check
                if (isCancelled()) return false;

                String name = compParser.getName();
                if (name != null && name.length() > 0)
                {
                    if ("total".equals(name))
                    {
                        CommonUtils.skipSubtree(compParser);
                    }
                    else if ("component".equals(name))
                    {
                        // The defaults are an empty id and status 1, so a component without a
                        // status child counts as not removed.
                        String compId = "";
                        int status = 1;
                        while (XmlPullParser.START_TAG == compParser.nextTag())
                        {
                            String tag = compParser.getName();
                            String value = compParser.nextText();
                            if ("component_id".equals(tag))
                            {
                                compId = value;
                            }
                            else if ("status".equals(tag))
                            {
                                // A non-numeric status throws NumberFormatException; the outer
                                // catch turns it into a false return.
                                status = Integer.parseInt(value);
                            }
                            else
                            	Log.e(TAG, "[UIDelCompTask.parseXml] Unsupported value: " + tag);
                        }
                        
                        // The first component whose id equals this.compId decides the outcome, and
                        // parsing stops there. Example: status 0 sets removed to true and status 1
                        // leaves it false; both return true as a successful parse.
                        if (compId != null && compId.equals(this.compId))
                        {
                            if (status == 0) removed = true;
                            return true;
                        }
                    }
                    else
                    {
                        CommonUtils.skipSubtree(compParser);
                        Log.e(TAG, "[UIDelCompTask.parseXml] Unsupported value: " + name);
                    }
                } // if (name.length() > 0)
            } // while parsing tags
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UIAddCompAddTask.parseXml]" , e);
            return false;
        }

        // Reaching the end without a matching component still counts as a successful parse.
        // removed stays false, so the callback reports error -1.
        return true;
    }

    static final String TAG = "DelCompTask";
}
