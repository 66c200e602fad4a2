/*
 * Plays two roles: an instance holds the views and paging state of one item page (current,
 * previous and next FileItem, page index and text, load state, text and picture task ids), while
 * the static helpers serve the rest of the app. The helpers draw hairline borders on bitmaps,
 * resolve and localize URLs, format sync periods and counts, and find the sync setting shared by a
 * list of PushTitleItems. They also start an APK install, delete directory trees, skip XML
 * subtrees, read streams fully and query storage, Wi-Fi and the server host. The static helpers
 * keep no state between calls.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oms.mspaces.view.ItemView;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import oms.mspaces.R;

public class CommonUtils {
    private static final String CONFIG_FILE_NAME = "config.properties";
    private static final String LOG_TAG = "Utils";
    public ScrollView scrollView;
    public LinearLayout titleLayout;
    public LinearLayout itemLayout;
    public boolean isExpanded;
    public TextView titleView;
    public TextView pageNumView;
    public TextView countView;
    public TextView prevPageView;
    public TextView sourceView;
    public TextView prevTitleView;
    public TextView nextTitleView;
    public TextView nextPageView;
    public boolean isSelected;
    public String componentId;
    public String itemId;
    public FileItem fileItem;
    public FileItem nextFileItem;
    public FileItem prevFileItem;
    public int pageIndex;
    public String pageText;
    public View itemView;
    public int loadState;
    public int txtTaskId;
    public int picTaskId;
    public boolean isLoading;
    public ImageView leftView;
    public ImageView rightView;
    public View headerView;
    public View footerView;

    /**
     * Leaves every field at its Java default, so txtTaskId and picTaskId are 0 here rather than
     * the -1 set by the other constructor.
     */
    public CommonUtils() {
    }

    /**
     * Sets start values explicitly: nothing selected, page 0, empty page text, null views and
     * items, and -1 for both task ids.
     */
    public CommonUtils(ItemView itemView) {
        this.isSelected = false;
        this.componentId = null;
        this.itemId = null;
        this.fileItem = null;
        this.nextFileItem = null;
        this.prevFileItem = null;
        this.pageIndex = 0;
        this.pageText = "";
        this.itemView = null;
        this.loadState = 0;
        this.txtTaskId = -1;
        this.picTaskId = -1;
        this.isLoading = false;
        this.leftView = null;
        this.rightView = null;
        this.headerView = null;
        this.footerView = null;
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap of the same size and draws lines in the
     * bar_list_divider colour along the top, right, bottom and left edges. The input is not
     * recycled and stays with the caller.
     */
    public static Bitmap addBorder(Context context, Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        Bitmap bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        paint.setColor(context.getResources().getColor(R.color.bar_list_divider));
        canvas.drawLine(0.0f, 0.0f, (float) bitmapWidth, 0.0f, paint);
        canvas.drawLine((float) (bitmapWidth - 1), 0.0f, (float) bitmapWidth, (float) bitmapHeight, paint);
        canvas.drawLine((float) bitmapWidth, (float) (bitmapHeight - 1), 0.0f, (float) (bitmapHeight - 1), paint);
        canvas.drawLine(0.0f, (float) bitmapHeight, 0.0f, 0.0f, paint);
        return bmp;
    }

    /**
     * Draws the same border as addBorder in a colour the caller picks, but ownership differs. On
     * success the input is recycled and must not be used again. If creating or drawing throws (for
     * example an OutOfMemoryError from createBitmap), the original bitmap comes back without a
     * border. Recycling is the last step and has its own catch, so a failed recycle still returns
     * the bordered copy.
     */
    public static Bitmap addColoredBorder(Bitmap bitmap, int color) {
        Bitmap bmp;
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        try {
            bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            paint.setColor(color);
            canvas.drawLine(0.0f, 0.0f, (float) bitmapWidth, 0.0f, paint);
            canvas.drawLine((float) (bitmapWidth - 1), 0.0f, (float) bitmapWidth, (float) bitmapHeight, paint);
            canvas.drawLine((float) bitmapWidth, (float) (bitmapHeight - 1), 0.0f, (float) (bitmapHeight - 1), paint);
            canvas.drawLine(0.0f, (float) bitmapHeight, 0.0f, 0.0f, paint);
            try {
                bitmap.recycle();
            } catch (Throwable e) {
                Log.e(LOG_TAG, e.toString());
            }
        } catch (Throwable e2) {
            bmp = bitmap;
            Log.e(LOG_TAG, e2.toString());
        }
        return bmp;
    }

    /**
     * Scans the map in its iteration order and returns the key of the first entry whose value
     * equals the argument, or null when none does; if several values match, that order decides
     * which key wins.
     */
    public static Object findKeyByValue(Map map, Object value) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Splits minute into hours and a remainder: 90 gives "1"+text_hour+"30"+text_minute, 120 gives
     * only the hour part and 0 gives an empty duration. The result joins text_period,
     * CacheFile.formatTime(syncMethod, syncTime), text_sync_item and that duration.
     */
    public static String buildDurationText(int syncMethod, int syncTime, int minute, Context context) {
        String formatedTimeString;
        int tmpMinute = minute;
        int hour = tmpMinute / 60;
        tmpMinute = minute % 60;
        if (hour == 0) {
            formatedTimeString = tmpMinute == 0 ? "" : tmpMinute + context.getString(R.string.text_minute);
        } else if (tmpMinute == 0) {
            formatedTimeString = hour + context.getString(R.string.text_hour);
        } else {
            formatedTimeString = hour + context.getString(R.string.text_hour) + tmpMinute + context.getString(R.string.text_minute);
        }
        return context.getString(R.string.text_period) + " " + CacheFile.formatTime(syncMethod, syncTime) + "; " + context.getString(R.string.text_sync_item) + " " + formatedTimeString;
    }

    /**
     * Reads the "version" key from the asset config.properties. A missing file, a read error, or a
     * missing or empty key all yield "01.00.00", and the finally block closes the stream even when
     * load throws.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            Properties properties = new Properties();
            InputStream in = context.getAssets().open(CONFIG_FILE_NAME);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            version = properties.getProperty("version");
            if (version == null || version.length() <= 0) {
                version = "01.00.00";
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
            version = "01.00.00";
        }
        return version;
    }

    /**
     * Resolves url against baseUrl, then appends w, h and m=a, joining with "&" when a query
     * already exists. Example: "a/b/list.xml" and "p.jpg" on a screen with sides 480 and 800 give
     * "a/b/p.jpg?w=480&h=800&m=a". A null resolution is returned as null.
     */
    public static String buildSizedUrl(Context context, String baseUrl, String url) {
        String sizedUrl = resolveUrl(baseUrl, url);
        if (sizedUrl != null) {
            if (sizedUrl.indexOf("?") >= 0) {
                sizedUrl = sizedUrl + "&";
            } else {
                sizedUrl = sizedUrl + "?";
            }
            sizedUrl = (sizedUrl + "w=" + ScreenInfo.getInstance(context).shortSide) + "&h=" + ScreenInfo.getInstance(context).longSide;
            sizedUrl = sizedUrl + "&m=a";
        }
        return sizedUrl;
    }

    /**
     * Replaces everything after the last '/' of baseUrl with url, so "a/b/list.xml" and "p.jpg"
     * give "a/b/p.jpg". A url starting with '/' is returned unchanged. The result is null when
     * either argument is null or baseUrl has no '/'.
     */
    public static String resolveUrl(String baseUrl, String url) {
        String fullUrl = null;
        if (!(baseUrl == null || url == null)) {
            if (url.startsWith("/")) {
                return url;
            }
            int index = baseUrl.lastIndexOf('/');
            if (index >= 0) {
                fullUrl = baseUrl.substring(0, index + 1) + url;
            }
        }
        return fullUrl;
    }

    /**
     * Returns the first item when every item shares its syncMethod and syncTime, and null
     * otherwise or for a null or empty list; a single item is returned as is. A null syncTime on
     * the first item matches only other null values, which is why that case has its own loop:
     * calling equals on it would throw.
     */
    public static PushTitleItem findCommonItem(List items) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        PushTitleItem commonItem = (PushTitleItem) items.get(0);
        int syncMethod = commonItem.syncMethod;
        String syncTime = commonItem.syncTime;
        if (syncTime == null) {
            for (int i = 1; i < items.size(); i++) {
                if (syncMethod != ((PushTitleItem) items.get(i)).syncMethod || ((PushTitleItem) items.get(i)).syncTime != null) {
                    return null;
                }
            }
            return commonItem;
        }
        for (int i = 1; i < items.size(); i++) {
            if (syncMethod != ((PushTitleItem) items.get(i)).syncMethod) {
                return null;
            }
            if (!syncTime.equals(((PushTitleItem) items.get(i)).syncTime)) {
                return null;
            }
        }
        return commonItem;
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.d(LOG_TAG, "start to install new apk");
    }

    /**
     * Deletes a file or a directory tree without recursion, using a FIFO queue. A non-empty
     * directory deletes its plain files, queues its subdirectories and is queued again behind
     * them, so it is revisited after its children have had a turn. It is removed once it is found
     * empty.
     */
    public static void deleteDir(String path) {
        if (path == null || path.length() <= 0) {
            Log.e(LOG_TAG, "Invalid param. path: " + path);
            return;
        }
        try {
            LinkedList<File> fileList = new LinkedList<File>();
            File dir = new File(path);
            fileList.addLast(dir);
            Log.d(LOG_TAG, "deleteDir " + path);
            while (fileList.size() > 0) {
                File subDir = fileList.removeFirst();
                if (subDir != null) {
                    // A directory can be queued several times, because its parent lists it again
                    // on each visit; copies met after it is deleted fail this check and are
                    // dropped.
                    if (subDir.exists()) {
                        if (subDir.isDirectory()) {
                            File[] files = subDir.listFiles();
                            if (files == null || files.length <= 0) {
                                Log.d(LOG_TAG, "delete " + subDir.getAbsolutePath());
                                if (!subDir.delete()) {
                                    return; // it stays, and so do the folders above it
                                }
                            } else {
                                fileList.addLast(subDir);
                                int length = files.length;
                                int i = 0;
                                while (i < length) {
                                    File child = files[i];
                                    if (child.isDirectory()) {
                                        fileList.addLast(child);
                                    } else {
                                        Log.d(LOG_TAG, "delete " + child.getAbsolutePath());
                                        if (!child.delete()) {
                                            return; // its folder can never be emptied
                                        }
                                    }
                                    i++;
                                }
                            }
                        } else {
                            Log.d(LOG_TAG, "delete " + subDir.getAbsolutePath());
                            // Reached only when path itself is a plain file, since files inside
                            // directories are deleted in the loop above.
                            subDir.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Must be called with the parser on a START_TAG, or require throws. It stops on the matching
     * END_TAG by counting depth. Example: on <a><b/></a>, the events b-start, b-end and a-end take
     * depth from 1 to 2 to 1 to 0. Reaching END_DOCUMENT first just returns.
     */
    public static void skipSubtree(KXmlParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        parser.require(XmlPullParser.START_TAG, null, null);
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_DOCUMENT:
                    return;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so a card that is mounted read-only or is absent gives false.
     */
    public static boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d(LOG_TAG, "With sdcard");
            return true;
        }
        Log.e(LOG_TAG, "No sdcard");
        return false;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The input stream is not closed here, so
     * the caller still owns it.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        for (int numRead = is.read(buffer); -1 != numRead; numRead = is.read(buffer)) {
            outStream.write(buffer, 0, numRead);
        }
        outStream.flush();
        outStream.close();
        return outStream.toByteArray();
    }

    /**
     * Returns 1 only for exactly zh_CN and 2 only for exactly zh_TW, since Locale.equals compares
     * language, country and variant; plain "zh" or any other locale gives 0.
     */
    public static int getLanguageType() {
        Locale currentLocale = Locale.getDefault();
        if (Locale.SIMPLIFIED_CHINESE.equals(currentLocale)) {
            return 1;
        }
        if (Locale.TRADITIONAL_CHINESE.equals(currentLocale)) {
            return 2;
        }
        return 0;
    }

    /**
     * Type 0 adds lang=en and type 2 adds lang=zhtw through CacheFile.setUrlParam; type 1 keeps
     * the URL, and null or empty input comes back unchanged.
     */
    public static String getLocalizedUrl(String url) {
        if (url == null || url.length() <= 0) {
            return url;
        }
        switch (getLanguageType()) {
            case 0:
                return CacheFile.setUrlParam(url, "lang", "en");
            case 1:
                return url;
            case 2:
                return CacheFile.setUrlParam(url, "lang", "zhtw");
            default:
                return url;
        }
    }

    /**
     * Adds two decimal strings (either may be null), drops the last three digits and groups the
     * rest by threes. Example: "1234567" plus "500" gives 1235067, then 1235; reversed it is
     * "5321", which becomes "532,1" and then "1,235". Any parse failure gives "0".
     */
    public static String formatCountThousands(String base, String add) {
        long collectAmount = 0;
        try {
            if (base != null) {
                collectAmount = Long.parseLong(base);
            }
            if (add != null) {
                collectAmount += Long.parseLong(add);
            }
            collectAmount /= 1000;
            StringBuffer sBuf1 = new StringBuffer();
            sBuf1.append(collectAmount);
            sBuf1.reverse();
            StringBuffer sBuf2 = new StringBuffer();
            int lengthSum = sBuf1.length();
            for (int i = 0; i < lengthSum; i++) {
                if (!(i == 0 || i % 3 != 0)) {
                    sBuf2.append(',');
                }
                sBuf2.append(sBuf1.charAt(i));
            }
            sBuf2.reverse();
            return sBuf2.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Keeps only the items whose read is true and passes them to findCommonItem; if none are read,
     * the list is empty and null is returned.
     */
    public static PushTitleItem findCommonEnabledItem(List items) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        List commonItems = new LinkedList();
        for (int i = 0; i < items.size(); i++) {
            if (((PushTitleItem) items.get(i)).read) {
                commonItems.add(items.get(i));
            }
        }
        return findCommonItem(commonItems);
    }

    public static final boolean isWifiConnected(Context context) {
        NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return null != wifi && wifi.isConnected(); // null on a device without Wi-Fi
    }

    /**
     * Two control regions map to fixed hosts; any other region, null included, falls back to
     * ReaderConfig's serverHost. The literal is on the left of equals so that a null region does
     * not throw.
     */
    public static final String getServerHost(Context context) {
        String controlRegion = ReaderConfig.getInstance(context).regionControl;
        if ("chongqing".equals(controlRegion)) {
            return "portal-one.example";
        }
        if ("suzhou".equals(controlRegion)) {
            return "portal-two.example";
        }
        return ReaderConfig.getInstance(context).serverHost;
    }

    // Takes over the item data of another holder; the text is reset.
    public void copyFrom(CommonUtils other) {
        // The view references, isSelected, loadState and both task ids keep this holder's own
        // values.
        this.fileItem = other.fileItem;
        this.componentId = other.componentId;
        this.itemId = other.itemId;
        this.nextFileItem = other.nextFileItem;
        this.prevFileItem = other.prevFileItem;
        this.pageText = "";
        this.pageIndex = other.pageIndex;
        this.isLoading = other.isLoading;
    }
}
