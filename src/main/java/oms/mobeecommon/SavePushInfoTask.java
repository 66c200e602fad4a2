/*
 * Saves a client sync mode and sync time for one or more components on the server. doWork
 * validates the id list, builds a GET URL with op COMPMODIFY, the comma-joined ids, the mode and
 * the time, and sends it with a SavePushInfoCallback. The callback calls parseXml, which sets
 * success from the first component in the reply. On success the callback writes the same values to
 * the local sync state.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class SavePushInfoTask extends AbstractTask
{
    /**
     * These package-visible fields are read by SavePushInfoCallback to update the local sync state
     * after a successful save.
     */
    String[] compIds = null;
    int mode = 0;
    String timeparam = "0";
    boolean success = false;

    /** Constructor. */
    public SavePushInfoTask(Context context, TaskListener listener, String[] compIds, int mode, String timeparam)
    {
        super(context, listener);
        this.compIds = compIds;
        this.mode = mode;
        this.timeparam = timeparam;
    }

    /**
     * UnsupportedEncodingException is declared because URLEncoder.encode is called with a named
     * charset.
     */
    @Override
    public final void doWork() throws UnsupportedEncodingException
    {
    	///@ Make component id list
        if (null == compIds || compIds.length <= 0)
        {
            // A null or empty id list ends the task with error -100 before any URL is built.
            Log.e(TAG, "<!-- zero id to modify push info -->");
            setError(-100, context.getString(R.string.task_msg_no_comp_to_modify));
            return;
        }
    	
    	// 刊物id
        String str = "";
        for(int i = 0; i <compIds.length; i++)
        	str += compIds[i] + ",";
    	
    	///@ MAKE REQUEST URL
    	ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.adminUrl;
        url += "?op=COMPMODIFY";
        
        
        // Example: ids {"a","b"} build "a,b,". The trailing comma is dropped and the rest is UTF-8
        // encoded, giving compid=a%2Cb because URLEncoder encodes the comma.
        url += "&compid=" + URLEncoder.encode(str.substring(0,str.length() - 1), "utf-8");
        url += "&clientSyncMethod=" +mode;

        // The mode is appended as a plain integer, and the time text is URL-encoded as UTF-8.
        url +="&clientSyncTime="+ URLEncoder.encode(timeparam,"utf-8");
        
        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
                "GET", url, null, null, new SavePushInfoCallback(this), true);
    }
    
    protected final boolean parseXml(InputStream is, String encoding)
    {
        try
        {
            
            KXmlParser parser = new KXmlParser();
            parser.setInput(is, null);

            parser.nextTag();
            while (XmlPullParser.START_TAG == parser.nextTag())
            {

                String tag = parser.getName();
                if (tag == null || tag.length() <=0) continue;
                
                if ("total".equals(tag))
                {
                    CommonUtils.skipSubtree(parser);
                }
                else if ("component".equals(tag))
                {
                    String id = "";
                    // status defaults to 0, so a component without a status element counts as not
                    // saved.
                    int status = 0;
                    while (XmlPullParser.START_TAG == parser.nextTag())
                    {
                        String t = parser.getName();
                        String value = parser.nextText();
                        if ("component_id".equals(t))
                        {
                        	id = value;
                        }
                        else if ("status".equals(t))
                        {
                            status = Integer.parseInt(value);
                        }
                        else
                        	Log.e(TAG, "[UIAddCompAddTask.parseXml] Unsupported value: " + t);
                    } // component
                    
                    if(id == null)
                    	continue;
                    
                    // Only the first component element is examined: the break ends the scan
                    // whatever its status, and success becomes true only for status 1.
                    if(status==1)
                	{
                		success = true;
                	}
                    break;
                }
                else
                {
                    CommonUtils.skipSubtree(parser);
                    Log.e(TAG, "[UIAddCompAddTask.parseXml] Unsupported value: " + tag);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[UIAddCompAddTask.parseXml]" , e);
            return false;
        }

        // A reply without a component element parses successfully but leaves success false, so the
        // callback reports error -1.
        return true;
    }

    static final String TAG = "SavePushInfoTask[reader]";
}
