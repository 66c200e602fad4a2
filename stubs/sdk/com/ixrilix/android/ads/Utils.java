// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): string, time and stream helpers.
package com.ixrilix.android.ads;

import android.content.Context;

import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class Utils {
    public static String concatString(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) sb.append(p);
        return sb.toString();
    }

    public static int GetRandomNumber() {
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    public static String getIMEI(Context context) {
        return null;
    }

    public static void splitTrackUrl(String urls, LinkedList out) {
        for (String u : urls.split("\\s+")) {
            if (u.length() > 0) out.add(u);
        }
    }

    public static String getNowTime(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    public static boolean isCachedFileTimeout(String fileName) {
        return false;
    }

    public static void closeStream(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception e) {
        }
    }
}
