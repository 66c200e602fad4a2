/*
 * Sends new display positions for a set of components and reads back whether every change was
 * accepted. doWork checks that ids and positions pair up, joins each into a comma-separated list
 * and sends a GET with op COMPMODIFY through a PositionCompCallback. The callback calls parseXml,
 * which sets the success flag the callback reads afterwards.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class PositionCompTask extends AbstractTask
{
    /**
     * After parseXml this is true only when at least one component was read and every component up
     * to the end had status 1.
     */
    boolean success = false;
    /**
     * Parallel to positions: compIds[i] is to be moved to positions[i].
     */
    private String[] compIds;
	private int[] positions;

    /** Constructor. */
    public PositionCompTask(Context context, TaskListener listener, String[] compIds, int[] positions)
    {
        super(context, listener);
        this.compIds = compIds;
        this.positions = positions;
    }

    @Override
    public final void doWork()
    {
    	// Arrays of different lengths end the task with error -100, and no request is sent.
    	if(compIds.length!=positions.length)
    	{
    		 Log.e(TAG, "url param error: compid size="+compIds.length+"position size="+positions.length);
             setError(-100, context.getString(R.string.task_msg_comp_position_error));
             return;
    	}
    	
        ///@ MAKE REQUEST URL
    	ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.adminUrl;
        
        // op is set through setUrlParam; compid and position are then appended with plain
        // concatenation.
        url = CacheFile.setUrlParam(url, "op", "COMPMODIFY");
        
        String ids = "";
        String positionsStr = "";
        // Example: ids {"a","b"} with positions {3,1} build "a,b," and "3,1,". The trailing comma
        // is cut below, giving compid=a,b&position=3,1.
        for(int i=0; i< compIds.length; i++)
        {
        	ids += compIds[i]+",";
        	positionsStr += positions[i] + ",";
        }

        // 刊物id
        url += "&compid=" + (ids.substring(0, ids.length()-1));
        url += "&position=" + (positionsStr.substring(0, positionsStr.length()-1));

        
        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
                "GET", url, null, null, new PositionCompCallback(this), true);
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
                    // status defaults to 0, so a component without a status element counts as a
                    // failure.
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
                        	Log.e(TAG, "[PositionCompTask.parseXml] Unsupported value: " + t);
                    } // component
                    
                    if(id == null)
                    	continue;
                    
                    // The first component whose status is not 1 stops the scan with success false.
                    // Each component with status 1 sets success to true.
                    if(status!=1)
                	{
                    	success = false;
                		break;
                	}
                    else
                    	success = true;
                }
                else
                {
                    CommonUtils.skipSubtree(parser);
                    Log.e(TAG, "[PositionCompTask.parseXml] Unsupported value: " + tag);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "[PositionCompTask.parseXml]" , e);
            return false;
        }

        // A reply with no component elements still parses successfully but leaves success false,
        // which the callback reports as error -1.
        return true;
    }

    static final String TAG = "PositionCompTask";
}
