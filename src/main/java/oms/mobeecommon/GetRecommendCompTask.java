/*
 * Fetches one page of recommended components and keeps only those the user has not already taken.
 * doWork first collects the ids of locally enabled components. It then sends a GET with op
 * COMPRECLIST, an optional channel, localization, the page and the count. GetRecommendCompCallback
 * passes the reply to parseXml, which records the total and turns each component into a Bundle,
 * dropping ordered, already enabled or already recommended ones. getResultData and toBundle expose
 * the filtered list and the total.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class GetRecommendCompTask extends AbstractTask
{
    /**
     * Defaults used when the constructor receives a page or pageSize of zero or less. For example,
     * page 0 with size 5 sends page=1 and cnt=5.
     */
    private int page = 1;
    private int pageSize = 2;
    /**
     * Server-reported total taken from the total element. It counts items before filtering and
     * stays 0 if the element is absent.
     */
    private int totalCount = 0;
    private ArrayList recommendedComps = new ArrayList(20);
    /**
     * Ids of locally enabled components. doWork fills it before sending the request, so parseXml
     * can skip those components.
     */
    private Set existingIds = new HashSet(100);

    /** Constructor. */
    public GetRecommendCompTask(Context context, TaskListener listener, int page, int pageSize)
    {
        super(context, listener);
        if (page > 0) this.page = page;
        if (pageSize > 0) this.pageSize = pageSize;
    }
    
    @Override
    public final void doWork()
    {

        // Get existing ids
        ArrayList enabledComps = DataHelper.getEnabledComps(context.getContentResolver());
        // Items with a null or empty componentId are left out of the set.
        if (enabledComps != null && enabledComps.size() > 0)
        {
            CompTitleItem titleItem = null;
            Iterator it = enabledComps.iterator();
            while (it.hasNext())
            {
                titleItem = (CompTitleItem)it.next();
                if (titleItem.componentId != null && titleItem.componentId.length() > 0)
                    existingIds.add(titleItem.componentId);
            }
        }


        // Component全局Url
        ReaderConfig config = ReaderConfig.getInstance(context);
        String url = config.adminUrl + "?op=COMPRECLIST";
        
        // A channel parameter is added only when marketControl is set and is not "all".
        if(config.marketControl!=null && !"all".equals(config.marketControl))
        	url = CacheFile.setUrlParam(url, "channel", config.marketControl);
        
        String localizedUrl = CommonUtils.getLocalizedUrl(url);

        // 页索引
        localizedUrl += "&page=" + page;
        
        // Component一页数量
        localizedUrl += "&cnt=" + pageSize;




        // Send request
        NetworkManager.getInstance(context).sendRequest(
                "GET", localizedUrl, null, null, new GetRecommendCompCallback(this), true);
    }

    protected final boolean parseXml(InputStream inStream, String encoding)
    {
        try
        {
            ReaderConfig config = ReaderConfig.getInstance(context);
            
            
            KXmlParser compParser = new KXmlParser();
            compParser.setInput(inStream, null);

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
                        // Empty total text leaves totalCount unchanged. Non-numeric text throws
                        // and fails the whole parse.
                        String value = compParser.nextText();
                        if (value != null && value.length() > 0)
                        {
                            this.totalCount = Integer.parseInt(value);
                        }
                    }
                    else if ("component".equals(name))
                    {
                        Component component = new Component();
                        // Component.parseXml consumes the element. When it returns false, the
                        // component is dropped without a log and parsing continues.
                        if (component.parseXml(compParser))
                        {
                            // Make bundle for a component data
                            Bundle subBundle = new Bundle(4);
                            subBundle.putString("id", component.componentId);
                            subBundle.putString("title", component.title);
                            subBundle.putString("description", component.description);
                            // Status 1 marks the component as ordered.
                            subBundle.putBoolean("ordered", (1==component.status) ? true : false);

                            // Put to result only if not ordered, not existing
                            // and not yet recommended
                            if (   1 != component.status
                                && !existingIds.contains(component.componentId)
                                && !config.recommendAdded.contains(component.componentId))
                            {
                                // Reached only when the status is not 1, the id is not among the
                                // enabled local components and the id is not in
                                // config.recommendAdded.
                                this.recommendedComps.add(subBundle);
                            }
                            else
                            {
                            	// The same warning covers all three exclusion reasons, including
                            	// an already ordered or locally enabled component.
                            	Log.w(TAG, "Already recommended: " + component.title);
                            }
                        }
                    }
                    else
                    {
                        // Unknown children of the root are skipped along with their whole subtree,
                        // so parsing continues.
                        CommonUtils.skipSubtree(compParser);
                        Log.e(TAG, "Unsupported value: " + name);
                    }
                }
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
    protected final Bundle[] getResultData()
    {
        // When no component passed the filter, the result is null rather than an empty array.
        Bundle[] result = null;
        final ArrayList comps = this.recommendedComps;
        if (comps!=null && comps.size()>0)
        {
            Bundle[] bs = new Bundle[comps.size()];
            result = (Bundle[])comps.toArray(bs);
        }
        return result;
    }

    @Override
    public final Bundle toBundle()
    {
        Bundle bundle = super.toBundle();
        // cp_total_cnt carries the server total, which can exceed the number of Bundles returned
        // after filtering.
        bundle.putInt("cp_total_cnt", this.totalCount);

        return bundle;
    }

    static final String TAG = "GetRecommendCompTask";
}
