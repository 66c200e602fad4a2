/*
 * Fetches data-flow statistics from the configured flow URL and exposes them to listeners. doWork
 * sends a GET with a GetFlowStatCallback, which passes the reply to parseXml. parseXml fills the
 * status, the message and four overall totals, and hands each component element to parseComponent,
 * which appends one Bundle per titled component. getResultData returns those Bundles as an array,
 * and toBundle adds the totals under short keys.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GetFlowStatTask extends AbstractTask
{
    /**
     * Per-component Bundles added by parseComponent in reply order; this raw ArrayList holds only
     * Bundle instances.
     */
    private ArrayList components = new ArrayList(10);
    /**
     * Filled from the reply's status and msg elements and read by GetFlowStatCallback, which
     * requires status to be "0" for success.
     */
    String status, msg;
    /**
     * Raw strings copied from the reply's total elements. Each stays null if its element is
     * absent, and toBundle passes them on unchanged.
     */
    private String onlineFlowTotal, offlineFlowTotal, 
    onlineFlowThisMonth, offlineFlowThisMonth;
    /** Constructor. */
    public GetFlowStatTask(Context context, TaskListener listener)
    {
        super(context, listener);
    }

    /**
     * Reads the children of one component element up to its end tag, keeping the title and the
     * monthly offline and online byte counts as strings. Names are matched case-sensitively, for
     * example "offlineFLowOfMonth" with a capital L; other children are read and dropped. A
     * component with a missing or empty title is not added. The method returns true in every case,
     * and parser errors propagate as exceptions.
     */
    private boolean parseComponent(KXmlParser parser) throws IOException, XmlPullParserException
    {
        String title = null;
        String offlinebytes = null;
        String onlinebytes = null;
        while (XmlPullParser.START_TAG == parser.nextTag())
        {
            String name = parser.getName();
            // nextText is called on every child, so a child that contains a nested element makes
            // it throw.
            String value = parser.nextText();
            if (name!=null && name.length() > 0)
            {
                if ("title".equals(name))
                {
                    title = value;
                }
                else if ("offlineFLowOfMonth".equals(name))
                {
                	offlinebytes = value;
                }
                else if ("onlineFLowOfMonth".equals(name))
                {
                	onlinebytes = value;
                }
            }            	
        } // while parsing tags

        if (title != null && title.length() > 0)
        {
            // The byte counts may still be null here when their elements were missing; they are
            // stored anyway.
            Bundle compBundle = new Bundle(3);
            compBundle.putString("title", title);
            compBundle.putString("offlinebytes", offlinebytes);
            compBundle.putString("onlinebytes", onlinebytes);
            components.add(compBundle);
        }
        
        return true;
    }

    @Override
    public final void doWork()
    {
    	ReaderConfig config = ReaderConfig.getInstance(context);
    	///@ MAKE REQUEST URL
        String url = config.flowUrl;

        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
            "GET", url, null, null, new GetFlowStatCallback(this), true);
    }

    public final boolean parseXml(InputStream is, String encoding)
    {
        try
        {
            KXmlParser compParser = new KXmlParser();
            compParser.setInput(is, null);

            compParser.nextTag();
            while (XmlPullParser.START_TAG == compParser.nextTag())
            {
                String name = compParser.getName();
                // Component elements go to parseComponent whole. Every other child is read as
                // text, so a nested element anywhere else throws and fails the parse.
                if ("component".equals(name))
                {
                    if(!parseComponent(compParser))
                    	return false;
                }
                else
                {
                    String value = compParser.nextText();
                    if ("status".equals(name))
                    {
                    	status = value;
                    }
                    else if ("msg".equals(name))
                    {
                        msg = value;
                    }
                    else if ("onLineFlowTotal".equals(name))
                    {
                    	onlineFlowTotal = value;
                    }
                    else if ("offLineFlowTotal".equals(name))
                    {
                        offlineFlowTotal = value;
                    }
                    else if ("onLineFlowThisMonth".equals(name))
                    {
                    	onlineFlowThisMonth = value;
                    }
                    else if ("offLineFlowThisMonth".equals(name))
                    {
                        offlineFlowThisMonth = value;
                    }
                }
            } // while parsing subject tags
        }
        catch (Exception e)
        {
            // Any parser, I/O or other exception is logged and returned as false, which the
            // callback turns into error -5.
            Log.e(TAG, "[FlowStat.parseXml]" , e);
            return false;
        }

        return true;
    }

    @Override
    protected final Bundle[] getResultData()
    {
        // An array sized to the list is filled and returned by toArray. With no components the
        // result is an empty array, not null.
        Bundle[] bs = new Bundle[components.size()];
        return (Bundle[])components.toArray(bs);
    }

    @Override
    public final Bundle toBundle()
    {
        // Adds the parsed totals to the base task Bundle under the keys totalonline, totaloffline,
        // monthonline and monthoffline.
        Bundle bundle = super.toBundle();
        bundle.putString("totalonline", onlineFlowTotal);
        bundle.putString("totaloffline", offlineFlowTotal);
        bundle.putString("monthonline", onlineFlowThisMonth);
        bundle.putString("monthoffline", offlineFlowThisMonth);
        return bundle;
    }

    static final String TAG = "GetFlowStatTask";
}
