/*
 * Fetches a single server notice from the configured notice URL and exposes its title, content and
 * date. doWork sends a GET with a GetServerNotificationCallback, which passes the reply to
 * parseXml. parseXml stores the three text fields, and toBundle adds them to the base task Bundle.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class GetServerNotificationTask extends AbstractTask
{
	/**
	 * Each of these fields stays null if its element is missing from the reply.
	 */
	private String title; // -- 标题
	private String content; // -- 内容
	private String date; // -- 日期
	
	/** Constructor. */
    public GetServerNotificationTask(Context context, TaskListener listener)
    {
        super(context, listener);
    }

    @Override
    public final void doWork()
    {
        
        ///@ MAKE REQUEST URL
    	ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.noticeUrl;
        
        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
                "GET", url, null, null, new GetServerNotificationCallback(this), true);
    }
    
    protected final boolean parseXml(InputStream is, String encoding)
    {
        try
        {
            KXmlParser compParser = new KXmlParser();
            compParser.setInput(is, null);

            compParser.nextTag();
            while (XmlPullParser.START_TAG == compParser.nextTag())
            {
                // Cancel check
                if (isCancelled()) return false;

                String name = compParser.getName();
                if (name != null && name.length() > 0)
                {
                	// Every named child of the root is read as text. A repeated element keeps its
                	// last value, and unknown names are read and ignored. A child with nested
                	// elements makes nextText throw, so the parse returns false.
                	String value = compParser.nextText();
                	if("title".equals(name))
                		title = value;
                	else if("content".equals(name))
                		content = value;
                	else if("date".equals(name))
                		date = value;
                } // if (name.length() > 0)
            } // while parsing tags
        }
        catch (Exception e)
        {
            Log.e(TAG, "", e);
            return false;
        }


        return true;
    }
    
    @Override
    public final Bundle toBundle()
    {
        Bundle bundle = super.toBundle();
        // The notice is exposed under the keys title, content and date, added to the base task
        // Bundle.
        bundle.putString("title", this.title);
        bundle.putString("content", this.content);
        bundle.putString("date", this.date);
        return bundle;
    }

    static final String TAG = "GetServerNotificationTask";
}
