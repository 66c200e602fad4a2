package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Loads the component categories (comp/catlist):
 * adminUrl?op=COMPCATLIST → &lt;r&gt;&lt;count/&gt;&lt;category&gt;&lt;name/&gt;&lt;description/&gt;&lt;compcount/&gt;&lt;/category&gt;…&lt;/r&gt;.
 */
public final class AddCompCatLoader extends AbstractTask {
    private Bundle[] categories = null;

    public AddCompCatLoader(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    public final void doWork() {
        ReaderConfig conf = ReaderConfig.getInstance(context);
        String url = CacheFile.setUrlParam(conf.adminUrl, "op", "COMPCATLIST");
        if (conf.marketControl != null && conf.marketControl.length() > 0 && !"all".equals(conf.marketControl)) {
            url = CacheFile.setUrlParam(url, "channel", conf.marketControl);
        }
        NetworkManager.getInstance(context).sendRequest("GET", CommonUtils.getLocalizedUrl(url), null, null,
                new AddCompLoadCatTask(this), true);
    }

    /** The categories with components, as Bundles name, desc, cnt. */
    final boolean parseStream(InputStream is, String encoding) {
        ArrayList parsed = new ArrayList(20);
        try {
            KXmlParser xml = new KXmlParser();
            xml.setInput(is, encoding);
            xml.nextTag();
            while (XmlPullParser.START_TAG == xml.nextTag()) {
                if (!"category".equals(xml.getName())) {
                    CommonUtils.skipSubtree(xml);
                    continue;
                }
                Bundle category = new Bundle(3);
                while (XmlPullParser.START_TAG == xml.nextTag()) {
                    String tag = xml.getName();
                    String value = xml.nextText();
                    category.putString("name".equals(tag) ? "name" : "description".equals(tag) ? "desc" : "cnt", value);
                }
                if (category.getString("cnt") != null && !"0".equals(category.getString("cnt"))) {
                    parsed.add(category);
                }
            }
        } catch (Exception e) {
            Log.e("AddCompCatLoader", "[UILoadCompCategoryTask.parseXml]", e);
            return false;
        }
        categories = (Bundle[]) parsed.toArray(new Bundle[parsed.size()]);
        return true;
    }

    @Override
    protected final Bundle[] getResultData() {
        return categories;
    }
}
