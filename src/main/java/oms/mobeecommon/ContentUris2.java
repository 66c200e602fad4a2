/*
 * Holds the content URI for the data provider as a shared constant.
 */
package oms.mobeecommon;

import android.net.Uri;

public final class ContentUris2
{
    public static final Uri dataUri = Uri.parse("content://oms.mreader/data");

    static {
        Uri.parse("content://oms.mreader.apn/data");
    }
}
