/*
 * Points the cache file at catlist inside the more subdirectory of the data root.
 */
package oms.mobeecommon;

import android.content.Context;

import java.io.File;

public final class CatListCache extends CacheFile {
    private static String moreDir = "/more/";
    private static String catListName = "catlist";

    public CatListCache(Context context) {
        super(context, moreDir);

        this.path = this.dirPath + catListName;
        this.file = new File(path);
    }
}
