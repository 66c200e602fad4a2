/*
 * Stores up to ten search keywords, one per line, in a keywords file under the search subdirectory
 * of the data root, creating that directory on construction. loadKeywords and saveKeywords share
 * the path and the ten-item limit, so saved keywords read back in the same order.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public final class SearchKeywordsDao
{
    private static String searchDir = "/search/";
    private static String keywordsFile = "keywords";

    private String dirPath;

    public SearchKeywordsDao(Context ctx)
    {
        ReaderConfig config = ReaderConfig.getInstance(ctx);
        dirPath = config.dataRoot + searchDir;

        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns at most the first ten non-empty lines; a missing or unreadable file gives whatever
     * was read so far, possibly an empty list.
     */
    public final ArrayList loadKeywords() {
        Log.d("SearchKeywordsDao", "Load search keywords...");
        ArrayList<String> keywords = new ArrayList<String>(10);

        BufferedReader reader = null;
        try {
            int count = 0;
            File f = new File(dirPath, keywordsFile);
            reader = new BufferedReader(new FileReader(f));
            String str = reader.readLine();
            while (str != null && count < 10) {
                if (str.length() > 0) {
                    keywords.add(str);
                    count++;
                }
                str = reader.readLine();
            }
        } catch (Exception e) {
            Log.e("SearchKeywordsDao", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    Log.e("SearchKeywordsDao", e.toString());
                }
            }
        }

        return keywords;
    }

    /**
     * Overwrites the file with the first ten entries, skipping null or empty ones, so fewer than
     * ten lines may be written; a null or empty list leaves the old file untouched.
     */
    public final void saveKeywords(ArrayList keywords) {
        if (null == keywords || keywords.size() <= 0) {
            Log.e("SearchKeywordsDao", "empty keywords");
            return;
        }

        File f = new File(dirPath, keywordsFile);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(f));
            for (int i = 0; i < keywords.size() && i < 10; i++) {
                String str = (String)keywords.get(i);
                if (null != str && str.length() > 0) {
                    writer.write(str);
                    writer.newLine();
                }
            }
            writer.flush();
        } catch (Exception e) {
            Log.e("SearchKeywordsDao", e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.e("SearchKeywordsDao", e.toString());
                }
            }
        }
    }
}
