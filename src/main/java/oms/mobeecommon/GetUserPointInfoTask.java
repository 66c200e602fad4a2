package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches the user's id, name, rank and point counts from config.userInfoUrl.
 */
public final class GetUserPointInfoTask extends AbstractTask
{
    private String totalPoints;
    private String weekPoints;
    private String monthPoints;
    private String rank;
    private String userId;
    private String userName;

    /** Constructor. */
    public GetUserPointInfoTask(Context context, TaskListener listener)
    {
        super(context, listener);
    }

    /**
     * Reads the children of a points element and returns once its end tag is reached. Unknown
     * children are read and ignored. Always returns true unless it throws.
     */
    private boolean parsePoints(KXmlParser parser) throws IOException, XmlPullParserException
    {
        while (XmlPullParser.START_TAG == parser.nextTag())
        {
            String tag = parser.getName();
            String value = parser.nextText();
            // The name check runs after nextText, so the element is already consumed when it is
            // skipped.
            if (tag==null || tag.length()==0) continue;

            if ("total".equals(tag))
            {
                this.totalPoints = value;
            }
            else if ("week".equals(tag))
            {
                this.weekPoints = value;
            }
            else if ("month".equals(tag))
            {
                this.monthPoints = value;
            }
            else if ("rank".equals(tag))
            {
                this.rank = value;
            }
        } // while parsing points tags

        return true;
    }

    @Override
    public final void doWork()
    {

        ///@ MAKE REQUEST URL
    	ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.userInfoUrl;

        ///@ SEND REQUEST
        NetworkManager.getInstance(context).sendRequest(
                "GET", url, null, null, new GetUserPointInfoCallback(this), true);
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

                String tag = compParser.getName();
                if ("points".equals(tag))
                {
                    // The return value can be ignored because parsePoints only ends by returning
                    // true or by throwing.
                    parsePoints(compParser);
                }
                else if (tag != null && tag.length() > 0)
                {
                    // Other top-level children must hold text only. A nested element makes
                    // nextText throw and fails the parse.
                    String value = compParser.nextText();
                    if ("userid".equals(tag))
                    {
                        this.userId = value;
                    }
                    else if ("username".equals(tag))
                    {
                        this.userName = value;
                    }
                } // if (tag != null)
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

        /// returns parsing result values
        bundle.putString("userid", this.userId);
        // rank is read from inside points, while userid and username come from the top level.
        bundle.putString("userrank", this.rank);
        bundle.putString("username", this.userName);

        bundle.putString("pointstotal", this.totalPoints);
        bundle.putString("pointsweek", this.weekPoints);
        bundle.putString("pointsmonth", this.monthPoints);

        return bundle;
    }

    static final String TAG = "GetUserPointInfoTask";
}
