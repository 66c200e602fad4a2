/*
 * Holds a file path under the app data root for cached content, with raw read, overwrite and age
 * checks, and also carries static string helpers for cache names, number and boolean parsing, time
 * formatting and URL parameter editing. The context constructor builds dirPath from ReaderConfig
 * dataRoot plus a subdirectory and creates it; subclasses then set path and file, which openInput,
 * writeBytes and isExpired need. The static helpers share no state, and several log bad input and
 * return a default or the input unchanged.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Cache file.
 */
public class CacheFile {
    /**
     * The no-argument constructor leaves all three null and the context constructor sets only
     * dirPath, so a subclass must fill path and file before the instance methods are used.
     */
    File file = null;
    String path = null;
    String dirPath = null;

    public CacheFile() {
    }

    public CacheFile(Context context, String subDir) {
        ReaderConfig config = ReaderConfig.getInstance(context);
        dirPath = config.dataRoot + subDir;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns a stream on path that the caller must close, or null when the file cannot be opened.
     */
    public final InputStream openInput() {
        FileInputStream fis = null;
        try {
            File f = new File(path);
            fis = new FileInputStream(f);
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    /**
     * Replaces the whole file content with bytes, creating the file if needed; null does nothing
     * and I/O errors are only printed.
     */
    public final void writeBytes(byte[] bytes) {
        if (bytes == null) return;

        try {
            File f = new File(path);

            if (!f.exists())
                f.createNewFile();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the absolute gap between now and the modification time, so a future time also counts by
     * its distance. A missing file reports 0 as its modification time and so reads as expired for
     * any limit below the current epoch milliseconds.
     */
    public final boolean isExpired(long expiredMs) {
        long mtime = file.lastModified();
        long now = System.currentTimeMillis();
        long delta = Math.abs(now - mtime);

        return (delta > expiredMs);
    }

    /**
     * Builds base_id.ext from the last path segment of itemId: books/a.txt with id 3 and ext null
     * gives a_3.txt, and with ext jpg gives a_3.jpg. With no dot and no ext the name ends in a
     * bare dot, as in abc_3.; a null or empty itemId or a negative id returns null.
     */
    public static String buildCacheFileName(String itemId, int id, String ext) {
        if (itemId == null || itemId.length() <= 0 || id < 0) {
            Log.e("StrUtil", "Invalid param. itemId: " + itemId
                    + ", ext: " + ext + ", id: " + id);
            return null;
        }

        String expectedExt = "";
        StringBuilder filename = new StringBuilder(itemId.length() + 10);
        int posDot = itemId.lastIndexOf('.');
        int posSlash = itemId.lastIndexOf('/', (posDot >= 0) ? posDot : itemId.length());
        int from = (posSlash < 0) ? 0 : posSlash + 1;

        if (posDot >= 0) {
            filename.append(itemId.substring(from, posDot));
            expectedExt = itemId.substring(posDot+1);
        } else {
            filename.append(itemId.substring(from));
        }

        filename.append('_');
        filename.append(Integer.toString(id));
        filename.append('.');

        if (null != ext && ext.length() > 0) {
            filename.append(ext);
        } else if (null != expectedExt && expectedExt.length() > 0) {
            filename.append(expectedExt);
        }

        return filename.toString();
    }

    /**
     * Returns defaultValue when str is null or not a valid int, logging a warning.
     */
    public static int parseInt(String str, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception e) {
            Log.w("StrUtil", "Exception " + e.getClass().getName()
                    + "," + e.getMessage());
        }

        return ret;
    }

    public static long parseLong(String str, long defaultValue) {
        long ret = defaultValue;
        try {
            ret = Long.parseLong(str);
        } catch (Exception e) {
            Log.w("StrUtil", "Exception " + e.getClass().getName()
                    + "," + e.getMessage());
        }

        return ret;
    }

    /**
     * Accepts true/yes/1 and false/no/0 case-insensitively; any other text, null or empty keeps
     * defaultValue.
     */
    public static boolean parseBoolean(String str, boolean defaultValue) {
        boolean ret = defaultValue;

        if (null != str && str.length() > 0) {
            try {
                if ("true".equalsIgnoreCase(str)
                        || "yes".equalsIgnoreCase(str)
                        || "1".equalsIgnoreCase(str)) {
                    ret = true;
                } else if ("false".equalsIgnoreCase(str)
                        || "no".equalsIgnoreCase(str)
                        || "0".equalsIgnoreCase(str)) {
                    ret = false;
                }
            } catch (Exception e) {
                Log.w("StrUtil", "Exception " + e.getClass().getName()
                        + "," + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Pads each part to two digits, e.g. 9 and 5 give 09:05.
     */
    public static String formatTime(int hour, int minute) {
        StringBuffer buf = new StringBuffer(10);
        
        if (hour < 10) {
            buf.append("0");
        }
        buf.append(Integer.toString(hour));
        
        buf.append(":");
        
        if (minute < 10) {
            buf.append("0");
        }
        buf.append(Integer.toString(minute));
        
        return buf.toString();
    }

    public static String appendError(String msg, Throwable e) {
        StringBuffer buf = new StringBuffer(50);

        if (null != msg) {
            buf.append(msg);
        }

        return buf.toString();
    }

    public static String toAbsoluteUrl(String url, String host) {
        if (null != url && url.length() > 0 && null != host && host.length() > 0
                && url.startsWith("/")) {
            return "http://" + host + url;
        }

        return url;
    }

    /**
     * Encodes as UTF-8 form data; if encoding throws, the input is returned as is.
     */
    public static String urlEncode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            Log.e("StrUtil", "Exception ", e);
        }

        return url;
    }

    public static String setUrlParam(String url, String paramName, String paramValue) {
        if (null == url || url.length() <= 0
                || null == paramName || paramName.length() <= 0
                || null == paramValue) {
            Log.e("StrUtil", "Invalid param. url: " + url
                    + ", paramName: " + paramName
                    + ", paramValue: " + paramValue);
            return url;
        }

        StringBuffer tmpurl = new StringBuffer(url.length()
                + paramName.length() + paramValue.length() * 3 + 20);
        String key = paramName + "=";
        int index = url.indexOf(key);

        if (index >= 0) { // exist; skip the old value of the param
            tmpurl.append(url.substring(0, index));

            index += paramName.length();
            index = url.indexOf("&", index);
            if (index >= 0) {
                tmpurl.append(url.substring(index + 1));
            }
        } else { // new
            tmpurl.append(url);
        }

        // Tests the original url, not the rebuilt one, to choose between & and ?.
        if (url.indexOf('?') >= 0) {
            tmpurl.append('&');
        } else {
            tmpurl.append('?');
        }

        tmpurl.append(key);
        tmpurl.append(URLEncoder.encode(paramValue));

        return tmpurl.toString();
    }

    /**
     * Leaves url as is under the China default locale; any other locale sets custom=eng.
     */
    public static String localizeUrl(String url) {
        if (Locale.getDefault().equals(Locale.CHINA)) { // cn
            Log.d("StrUtil", "<Locale> China");
        } else {
            Log.d("StrUtil", "<Locale> Not China");
            url = setUrlParam(url, "custom", "eng");
        }

        return url;
    }

    /**
     * Replaces only the first occurrence; strTo must be non-empty, so this cannot delete text, and
     * a miss returns str unchanged.
     */
    public static String replaceFirst(String str, String strFrom, String strTo) {
        if (null == str || str.length() <= 0 || null == strFrom || strFrom.length() <= 0
                || null == strTo || strTo.length() <= 0) {
            Log.e("StrUtil", "Invalid param. str: " + str + ", strFrom: " + strFrom
                   + ", strTo: " + strTo);
            return str;
        }
        
        StringBuffer tmp = new StringBuffer(str.length() + strTo.length() + 20);
        int index = str.indexOf(strFrom);
        if (index < 0) {
            return str;
        }
        
        tmp.append(str.substring(0, index));
        tmp.append(strTo);
        
        int startSearch = index + strFrom.length();
        tmp.append(str.substring(startSearch));
        
        return tmp.toString();
    }

    /**
     * Strips leading and trailing characters found in chars, e.g. --ab- with {'-'} gives ab. When
     * every character matches, start reaches the length, end stops at length-1 and is raised back,
     * giving an empty string.
     */
    public static String trimChars(String str, char[] chars) {
        if (null == str || null == chars) {
            return str;
        }

        int start;
        for (start = 0; start < str.length(); start++) {
            char ch = str.charAt(start);
            int k;
            for (k = 0; k < chars.length; k++) {
                if (chars[k] == ch) {
                    break;
                }
            }

            if (k >= chars.length) {
                break;
            }
        }

        int end;
        for (end = str.length() - 1; end > start; end--) {
            char ch = str.charAt(end);
            int k;
            for (k = 0; k < chars.length; k++) {
                if (chars[k] == ch) {
                    break;
                }
            }

            if (k >= chars.length) {
                break;
            }
        }
        end++;

        return str.substring(start, end);
    }

    /**
     * Splits on ; into trimmed name=value pairs, e.g. a=1; b = 2;c gives {a=1, b=2}. Pieces with
     * no = or starting with = are skipped, and a repeated name keeps its last value.
     */
    public static Map parseParams(String str) {
        Map paramMap = new HashMap(5);
        if (null == str || str.length() <= 0) {
            Log.e("StrUtil", "str is empty");
            return paramMap;
        }

        String name = null;
        String value = null;
        int start = 0;
        int pos = str.length();
        while (start < pos) {
            int sep = str.indexOf(";", start);
            if (sep >= 0) {
                String param = str.substring(start, sep);
                if (null != param && param.length() > 0) {
                    int index = param.indexOf("=");
                    if (index > 0) {
                        name = param.substring(0, index).trim();
                        value = param.substring(index + 1).trim();
                        paramMap.put(name, value);
                    }
                }

                start = sep + 1;
            } else {
                String param = str.substring(start);
                if (null != param && param.length() > 0) {
                    int index = param.indexOf("=");
                    if (index > 0) {
                        name = param.substring(0, index).trim();
                        value = param.substring(index + 1).trim();
                        paramMap.put(name, value);
                    }
                }

                start = str.length();
            }
        }

        return paramMap;
    }

    public static String getHost(String url) {
        if (url == null || url.length() <= 0) {
            return null;
        }

        int start = url.indexOf("://");
        if (start < 0) {
            return null;
        }

        start += 3;
        int end = url.indexOf("/", start);
        if (end < 0) {
            return null;
        }

        return url.substring(start, end);
    }

    /**
     * Joins with commas and no spaces; the elements must be Strings, and a null list gives an
     * empty string.
     */
    public static String joinList(ArrayList list) {
        StringBuilder sb = new StringBuilder("");

        if (null == list) {
            return sb.toString();
        }

        if (list.size() > 0) {
            for (String str : (ArrayList<String>)list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(str);
            }
        }

        return sb.toString();
    }

    /**
     * Split string by the symbol ','.
     *
     * @param str About<'1,2,3'>, result is list[1,2,3]; about <'1, 2,3,'>, result is list[1,2,3];
     * Note the char encoded.
     */
    public static ArrayList splitList(String str) {
        ArrayList<String> list = new ArrayList<String>(10);

        if (null == str) {
            return list;
        }

        String[] array = str.split(",");
        if (null == array || array.length <= 0) {
            return list;
        }

        for (String item : array) {
            if (item == null) continue;
            item = item.trim();
            if (item.length() > 0) {
                // Decoding happens after the split, so an encoded comma stays inside its item.
                list.add(URLDecoder.decode(item));
            }
        }

        return list;
    }

    /**
     * Replaces every non-overlapping occurrence left to right, e.g. a.b.c with . and / gives
     * a/b/c; invalid input or no match returns str unchanged.
     */
    public static String replaceAllOccurrences(String str, String strFrom,
            String strTo) {
        if (null == str || str.length() <= 0 || null == strFrom
                || strFrom.length() <= 0 || null == strTo || strTo.length() <= 0) {
            Log.e("StrUtil", "Invalid param. str: " + str + ", strFrom: "
                    + strFrom + ", strTo: " + strTo);
            return str;
        }

        StringBuffer tmp = new StringBuffer(str.length() + strTo.length() + 20);
        int index = str.indexOf(strFrom);
        if (index < 0) {
            return str;
        }

        int startSearch = 0;
        while (index >= 0) {
            if (index > startSearch) {
                tmp.append(str.substring(startSearch, index));
            }

            tmp.append(strTo);
            startSearch = index + strFrom.length();
            index = str.indexOf(strFrom, startSearch);
        }

        if (startSearch > 0) {
            tmp.append(str.substring(startSearch));
        }
        return tmp.toString();
    }

    public static String prependHost(String url, String host) {
        if (null != url && url.length() > 0 && null != host && host.length() > 0
                && url.startsWith("/")) {
            return "http://" + host + url;
        }
        return url;
    }

    /**
     * A null, empty or all region leaves url unchanged.
     */
    public static String addRegion(String url, String region) {
        if (null != region && region.length() > 0 && !region.equals("all")) {
            url = setUrlParam(url, "region", region);
        }
        return url;
    }

    /**
     * Same rule as addRegion, for the channel parameter.
     */
    public static String addChannel(String url, String chId) {
        if (null != chId && chId.length() > 0 && !chId.equals("all")) {
            url = setUrlParam(url, "channel", chId);
        }
        return url;
    }

    /**
     * Adds the device brand as psVendor; addModel below adds the model as psType.
     */
    public static String addVendor(String url) {
        return setUrlParam(url, "psVendor", Build.BRAND);
    }

    public static String addModel(String url) {
        return setUrlParam(url, "psType", Build.MODEL);
    }
}
