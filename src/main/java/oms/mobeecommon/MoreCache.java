/*
 * Cache files under the more subdirectory, one per item and type, with deletion of a single file
 * or of the whole directory tree.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Cache file for a list of items, stored under the more directory.
 */
public final class MoreCache extends CacheFile {
    private static String moreDir = "/more/";

    public MoreCache(Context context, String itemId, int type) {
        super(context, moreDir);

        // The name is itemId followed directly by type, e.g. item a1 with type 2 gives a12.
        this.path = this.dirPath + itemId + type;
        this.file = new File(path);
    }

    /**
     * Delete all cached files under the more directory.
     */
    public final static void clearAll(Context ctx) {
        ReaderConfig config = ReaderConfig.getInstance(ctx);
        // Builds the same directory path the constructor uses, without needing an instance.
        String dir = config.dataRoot + moreDir;
        try {
            File dataDir = new File(dir);
            deleteRecursive(dataDir);
            Log.d("BaseDao", "A> delete dir: " + dir);
        } catch (Exception e) {
            Log.e("BaseDao", e.toString());
        }
    }

    /**
     * Delete the given file or directory.
     */
    private final static void deleteRecursive(File fileOrDir) {
        // Deletes children first because File.delete fails on a non-empty directory; a null or
        // missing path is ignored.
        if (fileOrDir == null || !fileOrDir.exists()) return;

        if (fileOrDir.isDirectory()) {
            File[] files = fileOrDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        fileOrDir.delete();
    }

    public final void deleteFile() {
        try {
            // Logs only when the delete succeeds; a failed delete is silent.
            if (file.delete()) {
                Log.e("BaseDao", "delete: " + path);
            }
        } catch (Exception e) {
            Log.e("BaseDao", "Can't delete file. Error: " + e);
        }
    }
}
