package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;

import java.io.InputStream;
import java.util.ArrayList;

import oms.mspaces.view.AddCompCatView;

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

    /** The categories with components, as Bundles name, desc, cnt (parsed as the category screen parses its cache). */
    final boolean parseStream(InputStream is, String encoding) {
        ArrayList parsed = AddCompCatView.parseCategoryXml(is, encoding);
        if (parsed == null) {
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
