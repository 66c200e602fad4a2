/*
 * Builds sharing data for SNS targets. makeShareIntent makes an explicit ACTION_SEND intent with
 * plain text and an optional stream. buildShareUrl and buildRssUrl start from the configured share
 * URL with the server host prepended and add type=1 along with the sns and item parameters. Both
 * then append the passport string from ApkDownloader when it is non-empty.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ShareUtils
{
    private static String TAG = "SnsManager";
    
    /**
     * 构造发送的意图。 <BR>
     * @param packageName
     * @param sendTo
     * @param content
     * @param extraStream
     * @return
     */
    public static Intent makeShareIntent(String packageName, String sendTo, String content,Parcelable extraStream)
    {
        Intent intent = null;
        // A null content yields null, so callers must check the result before starting an activity
        // with it.
        if (content == null)
        {
            return intent;
        }
        
        intent = new Intent();
        // The component is set explicitly, so only the named activity in packageName receives the
        // intent.
        intent.setClassName(packageName, sendTo);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");        
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (extraStream != null) {
        	intent.putExtra(Intent.EXTRA_STREAM, extraStream);
        }
        
        return intent;
    }
    
    private static String buildBaseUrl(Context ctx)
    {
        ReaderConfig cfg = ReaderConfig.getInstance(ctx);
        return CacheFile.prependHost(cfg.shareUrl, CommonUtils.getServerHost(ctx));
    }
    
    /**
     * 根据不同的参数构建分享url。 <BR>
     * @param ctx
     * @param title
     * @param sns
     * @return
     */
    public final String buildShareUrl(Context ctx, String title, String sns)
    {
        String shareUrl = null;
        if (title == null)
        {
            return shareUrl;
        }
        
        try
        {
            // Only the title is URL-encoded, so "a b" becomes "a+b"; sns is inserted unchanged.
            shareUrl = buildBaseUrl(ctx) + "?type=1&sns="+ sns + "&title="
                    + URLEncoder.encode(title, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // On failure shareUrl stays null, which also skips the passport step below and makes
            // the method return null.
            Log.e(ShareUtils.TAG, e.toString());
        }
        
        if (null != ctx && null != shareUrl)
        {
            String deviceInfo = ApkDownloader.getPassport(ctx.getContentResolver());
            if (null != deviceInfo && deviceInfo.length() > 0)
            {
                shareUrl = shareUrl + "&" + deviceInfo;
            }
        }
        
        return shareUrl;
    }

    /**
     * 构建rss的分享url。 <BR>
     * @param ctx
     * @param sns
     * @param comp
     * @param rss
     * @return
     */
    public String buildRssUrl(Context ctx,String sns, String comp, String rss)
    {
        String url = null;
        if ((sns == null) || (comp == null) || (rss == null))
        {
            return url;
        }
        
        // sns, comp and rss are concatenated without encoding.
        url = buildBaseUrl(ctx) + "?type=1&sns="+ sns + "&comp=" + comp + "&rss=" + rss;
        
        if (ctx != null)
        {
            String deviceInfo = ApkDownloader.getPassport(ctx.getContentResolver());
            if (null != deviceInfo && deviceInfo.length() > 0)
            {
                url += "&" + deviceInfo;
            }
        }
        
        return url;
    }
}
