/*
 * Shows a list of share targets (social networks, SMS and email) for content handed over by the
 * launching intent, and sends that content to the target the user picks. onCreate reads the
 * compid, itemid and cur_pic_id extras and registers a receiver for the Qzone sign-in broadcast.
 * onReady fills the list from stored targets, then asks syncHelper for a fresh list or for missing
 * icons; the results come back through onTaskResult. onItemClicked dispatches on the item's
 * target: network items try the native Weibo client, then OAuth plus the in-app compose screen,
 * then a web page. Callback and listener classes reach this activity's private state through the
 * public static wrappers, and authInProgress blocks a second sign-in while one is pending.
 */
package oms.mspaces.view.sns;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import oms.mobeecommon.DigestChallenge;
import oms.mobeecommon.ProxyConfig;
import oms.mobeecommon.DeviceRuntime;
import oms.mobeecommon.ConfigStore;
import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.ReaderConfig;
import oms.mobeecommon.CacheFile;
import oms.mobeecommon.CommonUtils;
import oms.mobeecommon.DataHelper;
import oms.mobeecommon.SnsShareInfo;
import oms.mobeecommon.DialogToastHelper;
import oms.mobeecommon.AppException;
import oms.mobeecommon.SnsItemClickListener;
import oms.mobeecommon.SnsHandler;
import oms.mobeecommon.SnsCloseClickListener;
import oms.mobeecommon.SnsOpenRunnable;
import oms.mobeecommon.OpenAppDialogListener;
import oms.mobeecommon.SnsDialogCancelListener;
import oms.mobeecommon.SnsBindDialogListener;
import oms.mobeecommon.SnsFinishDialogListener;
import oms.mobeecommon.SnsKeyListener;
import oms.mobeecommon.WeiboAuthCallback;
import oms.mobeecommon.QzoneAuthCallback;
import oms.mobeecommon.SnsListAdapter;
import oms.mobeecommon.ShareUtils;
import oms.mobeecommon.DialogButtonBinder;
import oms.mobeecommon.LegacyDialogButtonBinder;
import oms.mobeecommon.CustomAlertDialog;
import oms.mspaces.R;
import oms.mspaces.view.BasicActivity;

public class SnsListView extends BasicActivity {

    public static String logTag = "SnsListView";
    /**
     * Request code for the sign-in screen started by startTencentAuth; onActivityResult matches it
     * to clear the auth flag when the user backs out.
     */
    private static final int REQ_AUTH = 101;

    /**
     * Sent as client_id to the sign-in screen and as the "appid" extra to the compose screen in
     * shareToBlog.
     */
    public String appId = "YOUR_QQ_APP_ID";
    /**
     * Permission scope sent with the Qzone sign-in request.
     */
    private String authScope = "add_topic,upload_pic";

    private AuthReceiver authReceiver;
    private ListView listView = null;
    private String compId = null;
    private String itemId = null;
    private String curPicId = null;
    /**
     * Id of the pending sns_list task, or -1 when none is pending; onTaskResult resets it and
     * onDestroy cancels the task if it is still set.
     */
    private int listTaskId = -1;
    /**
     * Id of the most recently started icon task; only that task's result hides the spinner in
     * onTaskResult.
     */
    private int iconTaskId = -1;
    /**
     * Time of the last list redraw caused by an icon result, used to limit redraws to about one
     * per second; -1 makes the first result always redraw.
     */
    private long lastIconRefreshTime = -1;
    /**
     * Set after every item click; onResume shows the open-app confirm dialog once when this,
     * fromOtherApp and firstLaunch are all true.
     */
    private boolean pendingDialog = false;
    /**
     * True whenever the launching action is not the app's own share action; it switches the text
     * source to EXTRA_TEXT and cuts the network list down to tsina.
     */
    private boolean fromOtherApp = false;
    private boolean firstLaunch = false;
    /**
     * Set after a click so that coming back from the share target closes this list;
     * onActivityResult clears it so a returned result does not close it.
     */
    private boolean finishOnResume = false;
    /**
     * The tsina item that is waiting for Weibo authorization to finish, read back through
     * getPendingItem.
     */
    private SnsShareInfo pendingItem;
    public String openId;
    public String accessToken;
    /**
     * The Qzone item that is waiting for sign-in; AuthReceiver uses it when it reports an error.
     */
    public SnsShareInfo pendingQzoneItem;
    private boolean isEnglishLocale = false;
    /**
     * True from the start of a Weibo or Qzone sign-in until resetAuthInProgress clears it; while
     * true, new sign-in clicks only show a toast.
     */
    private boolean authInProgress = false;
    private ProgressBar progressBar = null;
    private AlertDialog warningDialog = null;
    private Handler handler = new SnsHandler(this);

    /**
     * Copies the picture chosen by compId, itemId and contentId from the content provider to a
     * file under dataRoot and returns that file's Uri, or null if any step throws. The file name
     * is "snsshare" plus the content id's extension, so for "p1.jpg" the path is dataRoot +
     * "/snsshare.jpg". Each call overwrites the earlier file with the same extension. A content id
     * without a dot makes substring throw, which the catch turns into a null result.
     */
    private Parcelable saveShareImage(String compId, String itemId, String contentId) {
        Uri uri = null;
        OutputStream fs = null;

        try {
            String ext = contentId.substring(contentId.indexOf("."));
            String path = ReaderConfig.getInstance(this).dataRoot + "/snsshare" + ext; // NOSONAR
            File f = new File(path);
            fs = new FileOutputStream(f); // outside the app's data dir, which NewBolg refuses
            byte[] pic = DataHelper.readUriData(getContentResolver(), DataHelper.getPicUri(compId, itemId, contentId));
            fs.write(pic);
            fs.flush();
            uri = Uri.fromFile(f);
        } catch (Exception ex) {
            Log.e(logTag, ex.toString());
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException ex) {
                    Log.e(logTag, ex.toString());
                }
            }
        }
        return uri;
    }

    /**
     * Returns null when the launching intent has no EXTRA_TEXT. Otherwise it fills the
     * menu_share_description template: {2} gets the incoming text and {0} gets a sab.action link
     * on the server with c=compId, s=sns and, when itemId contains a dot, r=the part before the
     * first dot. For example, itemId "abc.12" adds r=abc.
     */
    private String getShareText(String sns) {
        String shareText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (null != shareText) {
            String text = getString(R.string.menu_share_description);
            text = CacheFile.replaceFirst(text, "{2}", shareText);
            String url = "http://" + CommonUtils.getServerHost(this) + "/mservices/sab.action";
            url = CacheFile.setUrlParam(url, "c", compId);
            int pos = itemId == null ? -1 : itemId.indexOf('.');
            if (pos >= 0) {
                String rootId = itemId.substring(0, pos);
                url = CacheFile.setUrlParam(url, "r", rootId);
            }
            url = CacheFile.setUrlParam(url, "s", sns);
            shareText = CacheFile.replaceFirst(text, "{0}", url);
            // Caps the text at 134 characters: a 200-character text becomes its first 131
            // characters plus "...", which is 134.
            if (shareText.length() > 134) {
                shareText = shareText.substring(0, 131) + "...";
            }
        }

        return shareText;
    }

    /**
     * This and the other public static wrappers give the listener and callback classes access to
     * private members; the formatted text adds the Weibo tag for tsina.
     */
    public static String getFormattedShareText(SnsListView snsListView, String sns) {
        return snsListView.formatShareText(sns);
    }

    public static SnsShareInfo getPendingItem(SnsListView snsListView) {
        return snsListView.pendingItem;
    }

    /**
     * Builds a new adapter every time; onTaskResult reuses an existing adapter through setItems
     * instead of calling this.
     */
    private void populateList(ArrayList items) {
        SnsListAdapter adapter = new SnsListAdapter(this, items, R.layout.sns_item);
        listView.setAdapter(adapter);
    }

    /**
     * Fallback used when no native client or in-app auth handles a network item. When
     * gestureMissing is set or sdkVersion is above 3, it opens NormalWebPage with extras.
     * Otherwise it fires ACTION_VIEW on a URL built by ShareUtils. In both branches fromOtherApp
     * chooses between sending the prepared text and sending compId and itemId.
     */
    private void openShareTarget(SnsShareInfo item) {
        Intent intent = null;
        if (DeviceRuntime.getInstance().gestureMissing || DeviceRuntime.getInstance().sdkVersion > 3) {
            intent = new Intent(this, NormalWebPage.class);
            if (fromOtherApp) {
                intent.putExtra("snsshareothers", true);
                intent.putExtra(Intent.EXTRA_TEXT, getShareText(item.snsId));
                intent.putExtra("sns_id", item.snsId);
            } else {
                intent.putExtra("compid", this.compId);
                intent.putExtra("itemid", this.itemId);
                intent.putExtra("sns_id", item.snsId);
            }
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            ShareUtils utils = new ShareUtils();
            String text = null;
            if (fromOtherApp) { // from other app
                text = getShareText(item.snsId);
                text = utils.buildShareUrl(this.getApplicationContext(), text, item.snsId);
            } else {
                text = utils.buildRssUrl(this.getApplicationContext(), item.snsId, this.compId, this.itemId);
            }
            Uri uri = Uri.parse(text);
            intent.setData(uri);
        }
        startActivity(intent);
    }

    /**
     * Opens the in-app NewBolg compose screen with the formatted text, an image stream and the
     * whichBlog code; onItemClicked passes 101 for tsina and 103 for qqzone.
     */
    private void shareToBlog(SnsShareInfo item, int whichBlog) {
        Intent intent = new Intent(getApplicationContext(), NewBolg.class);
        String shareInfo = formatShareText(item.snsId);
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo);
        intent.putExtra(Intent.EXTRA_STREAM, getShareStream());
        intent.putExtra("sendtowho", whichBlog);
        intent.putExtra("appid", appId);
        startActivity(intent);
    }

    /**
     * Prefers the launching intent's EXTRA_STREAM; without it, writes the current picture to a
     * file when curPicId is non-empty. Returns null when neither source applies.
     */
    private Parcelable getShareStream() {
        Intent intent = getIntent();
        Parcelable pa = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (null == pa) {
            if (curPicId != null && curPicId.length() > 0) {
                pa = saveShareImage(compId, itemId, curPicId);
            }
        }
        return pa;
    }

    /**
     * Dispatches a list click on item.target: 0 is a social network, 1 is SMS, 2 is email, and any
     * other value does nothing. The pendingDialog and finishOnResume flags at the end are set on
     * every path, including a null adapter, a null item and the early breaks.
     */
    public static void onItemClicked(SnsListView snsListView, int position) {
        ListView lv = snsListView.listView;
        ListAdapter adapter = lv.getAdapter();
        if (adapter != null) {
            SnsShareInfo item = (SnsShareInfo) adapter.getItem(position);
            if (item != null) {
                Intent intent = null;
                switch (item.target) {
                case 0:
                    // For tsina, shareToWeibo returns true once the native client has been
                    // started, which ends handling here.
                    if (!snsListView.shareToWeibo(item)) {
                        if (CommonUtils.isWifiConnected(snsListView.getApplicationContext())
                                || ProxyConfig.getInstance(snsListView).getProxyHost() == null) {
                            if ("tsina".equals(item.snsId)) {
                                // Only one sign-in may run at a time; break leaves the switch, but
                                // the flags at the end are still set.
                                if (snsListView.authInProgress) {
                                    Toast.makeText(snsListView.getApplicationContext(),
                                            R.string.msg_wait_prev_action_done, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                }
                                // Kept so the Weibo authorization callback can share this item
                                // once the user has signed in.
                                snsListView.pendingItem = item;
                                boolean needAuth = false;
                                Oauth2AccessToken accessToken = DigestChallenge.loadToken(snsListView);
                                if (null != accessToken) {
                                    String token = accessToken.getToken();
                                    long expKey = accessToken.getExpiresTime();
                                    long curKey = System.currentTimeMillis();
                                    // A stored token counts as expired 10 minutes (600 * 1000 ms)
                                    // before its expiry time. For example, a token that expires at
                                    // T and is checked at T minus 5 minutes forces a new sign-in.
                                    if (token == null || token.length() <= 0 || curKey >= expKey - 600 * 1000) {
                                        needAuth = true;
                                    }
                                } else {
                                    needAuth = true;
                                }
                                if (needAuth) {
                                    // The flag and the spinner are set before authorize; clearing
                                    // them is left to the code that handles the authorization
                                    // result.
                                    snsListView.authInProgress = true;
                                    snsListView.setProgress(true, snsListView.getString(R.string.msg_proc_wait));
                                    Weibo weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.app-home.example");
                                    weibo.authorize(snsListView, new WeiboAuthCallback(snsListView));
                                } else {
                                    snsListView.shareToBlog(item, 101);
                                }
                                break;
                            }
                            if ("qqzone".equals(item.snsId)) {
                                // 腾讯空间
                                if (snsListView.authInProgress) {
                                    Toast.makeText(snsListView.getApplicationContext(),
                                            R.string.msg_wait_prev_action_done, Toast.LENGTH_SHORT)
                                            .show();
                                    break;
                                }
                                snsListView.pendingQzoneItem = item;

                                String accessKey = ConfigStore.getPref(snsListView.getApplicationContext(), "qzone_key");
                                String accessSecert = ConfigStore.getPref(snsListView.getApplicationContext(), "qzone_secret");
                                SharedPreferences sp = snsListView.getApplicationContext()
                                        .getSharedPreferences("borqs.mspaces", MODE_PRIVATE);
                                long lastTime = sp.getLong("qzone_save_time", 0);
                                long expiresIn = sp.getLong("qzone_expires_time", 0);
                                // Reuses the stored Qzone key only if both key and secret are
                                // non-empty and fewer seconds than expiresIn have passed since the
                                // save time. For example, saved at 1000 s, expiring in 3600 s, now
                                // 4000 s: 3000 < 3600, so the key is reused. With nothing saved
                                // both values are 0, 0 < 0 is false, and a new sign-in starts.
                                if (accessKey != null && accessKey.length() > 0 && accessSecert != null
                                        && accessSecert.length() > 0
                                        && System.currentTimeMillis() / 1000 - lastTime < expiresIn) {
                                    snsListView.shareToBlog(item, 103);
                                } else {
                                    snsListView.authInProgress = true;
                                    snsListView.setProgress(true, snsListView.getString(R.string.msg_proc_wait));
                                    // Starts the sign-in work on a separate thread instead of the
                                    // UI thread.
                                    Runnable l = new SnsOpenRunnable(snsListView);
                                    new Thread(l).start();
                                }
                                break;
                            }
                        }
                        // Reached for networks other than tsina and qqzone, and for all networks
                        // when a proxy is set and Wi-Fi is off.
                        snsListView.openShareTarget(item);
                    }
                    break;
                case 1:
                    // Opens SMS compose with an empty recipient. The body is null when there is no
                    // EXTRA_TEXT, and then no signature is appended.
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "smsto", "", null));
                    String body = snsListView.getShareText("sms");
                    if (null != body) {
                        body = snsListView.appendSignature(body);
                    }
                    // The extra keys depend on the device: gestureMissing devices take sms_body,
                    // others take the compose-mode keys.
                    if (DeviceRuntime.getInstance().gestureMissing) {
                        intent.putExtra("sms_body", body);
                    } else {
                        intent.putExtra("key_message_body", body);
                        intent.putExtra("key_compose_mode", true);
                        intent.putExtra("key_exit_on_sent", true);
                    }
                    snsListView.startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "", null));
                    body = snsListView.getShareText("email");
                    if (null != body) {
                        body = snsListView.appendSignature(body);
                    }
                    String subject = snsListView.getIntent().getStringExtra(
                            Intent.EXTRA_SUBJECT);
                    // Clips the subject to 20 characters plus "...", so a 30-character subject
                    // becomes 23 characters.
                    if (subject != null && subject.length() > 20) {
                        subject = subject.substring(0, 20) + "...";
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                    // Guarded so that a device with no mail handler logs the error instead of
                    // crashing the activity.
                    try {
                        snsListView.startActivity(intent);
                    } catch (Throwable t) { // NOSONAR
                        Log.e(logTag, "Error", t);
                    }
                    break;
                default:
                    break;
                }
            } else {
                Log.e(logTag, "SNS Target in the list is null");
            }
        }
        snsListView.pendingDialog = true;
        snsListView.finishOnResume = true;
    }

    /**
     * Receives the sign-in broadcast registered in onCreate. When an access token arrives, it
     * stores the token on the owner and asks for the openid, handing this receiver to
     * QzoneAuthCallback. When an error arrives, it posts a handler message with target 103 and an
     * empty URL for the pending Qzone item. If neither extra is present, nothing happens.
     */
    public static class AuthReceiver extends BroadcastReceiver {

        /**
         * The most recent expires_in string from a broadcast, kept on the receiver that
         * QzoneAuthCallback is given.
         */
        public String expiresIn;
        public final SnsListView owner;

        public AuthReceiver(SnsListView snsListView) {
            owner = snsListView;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String access_token = extras.getString("access_token");
            expiresIn = extras.getString("expires_in");
            String error = extras.getString("error");
            String error_description = extras.getString("error_description");

            Log.i("AuthReceiver", String.format("expires_in:%s", expiresIn));
            if (access_token != null) {
                owner.accessToken = access_token;
                TencentOpenAPI.openid(access_token, new QzoneAuthCallback(this));
            }
            if (error != null) {
                Log.e("AuthReceiver", "Get Qzone request token failed!\n"
                    + "error_ret: " + error + "\n"
                    + "error_des: " + error_description);
                sendHandlerMessage(owner, true, 103, "", owner.pendingQzoneItem);
            }
        }
    }

    /**
     * Opens the sign-in screen for a result under REQ_AUTH, passing the app id, the scope, the
     * share title and the callback scheme. The outcome is delivered to AuthReceiver as a
     * broadcast, and a cancel also arrives in onActivityResult.
     */
    public static void startTencentAuth(SnsListView snsListView, String appId, String shareTitle) {
        Intent intent = new Intent(snsListView, TAuthView.class);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", snsListView.authScope);
        intent.putExtra("target", shareTitle);
        intent.putExtra("callback", "tencentauth://auth.qq.com");
        snsListView.startActivityForResult(intent, REQ_AUTH);
    }

    public static void openShareTargetFor(SnsListView snsListView, SnsShareInfo item) {
        snsListView.openShareTarget(item);
    }

    public static void shareToBlogFor(SnsListView snsListView, SnsShareInfo item, int whichBlog) {
        snsListView.shareToBlog(item, whichBlog);
    }

    public static void setProgressVisibleFor(SnsListView snsListView, boolean visibility) {
        snsListView.setProgressVisible(false);
    }

    /**
     * Posts message 1 to SnsHandler with arg1 = 1, arg2 = the target code, a bundle holding url
     * and snsid, and the item in obj. The item must be non-null because its snsId is read here.
     */
    public static void sendHandlerMessage(SnsListView snsListView, boolean isWeibo, int target, String url,
            SnsShareInfo item) {
        Message msg = snsListView.handler.obtainMessage(1);
        msg.arg1 = 1;
        msg.arg2 = target;
        Bundle data = new Bundle(2);
        data.putString("url", url);
        data.putString("snsid", item.snsId);
        msg.setData(data);
        msg.obj = item;
        snsListView.handler.sendMessage(msg);
    }

    /**
     * Like hideProgressDialog and dismissProgressSilently, this only hides the progress dialog;
     * the other arguments are not read.
     */
    public static void dismissProgress(SnsListView snsListView, boolean cancelable, String content) {
        snsListView.setProgress(false, null);
    }

    /**
     * Toggles the title-bar spinner. It requires onCreate to have run, because progressBar is
     * looked up there.
     */
    public void setProgressVisible(boolean visibility) {
        if (visibility) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private String appendWeiboTag(String shareInfo) {
        String tag = getResources().getString(R.string.weibo_tag);
        shareInfo = shareInfo + "\n" + "@" + tag;
        return shareInfo;
    }

    /**
     * Requests icons for network items (target 0) and hides the spinner when there is nothing to
     * wait for. Every 30 days (2592000000 ms) every network icon is fetched again and the time is
     * stored. Otherwise only items with no icon file named exactly after their snsId are
     * requested.
     */
    private void loadSnsIcons(ArrayList items) {
        if (items == null) {
            setProgressVisible(false);
        } else {
            long currTime = System.currentTimeMillis();
            // Math.abs makes a clock set backwards by more than 30 days also trigger a refetch. A
            // stored value of 0 gives a difference equal to the current epoch time, so the first
            // run refetches.
            boolean reget = Math.abs(currTime - CacheFile.parseLong(ConfigStore.queryValue(getContentResolver(), "borqs.mReader", "last_reget_snsicon"),0l))> 2592000000L;
            if (reget) {
                ConfigStore.setValue(getContentResolver(), "borqs.mReader", "last_reget_snsicon", String.valueOf(currTime));
            }
            File[] files = DataHelper.listIconFiles(getApplicationContext());

            for (Iterator<SnsShareInfo> it = items.iterator(); it.hasNext();) {
                SnsShareInfo snsItem = it.next();
                if (snsItem != null && snsItem.target == 0) {
                    boolean needIcon = true;
                    if (!reget && files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            File f = files[i];
                            if (f.getName().equals(snsItem.snsId)) {
                                needIcon = false;
                                break;
                            }
                        }
                    }
                    if (needIcon) {
                        Bundle request = new Bundle(5);
                        request.putString("__obj", "sys");
                        request.putString("__action", "sns_icon");
                        request.putBoolean("app_check", false);
                        request.putString("p_sns_id", snsItem.snsId);
                        request.putString("p_sns_icon_url", snsItem.icon);
                        // A negative id means the task was not started, and it is not recorded.
                        int tid = syncHelper.execute(request);
                        if (tid >= 0) {
                            iconTaskId = tid;
                        }
                    }
                }
            }
            // If an icon task id is recorded, the spinner stays on until that task's result
            // arrives in onTaskResult.
            if (iconTaskId < 0) {
                setProgressVisible(false);
            }
        }
    }

    public static void showErrorToast(SnsListView snsListView) {
        Toast.makeText(snsListView.getApplicationContext(), R.string.err_regist, Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the disclaimer as shown both in memory and in stored config, so the onResume check
     * stops showing it in later launches.
     */
    public static void markDisclaimerShown(SnsListView snsListView, boolean noShowAgain) {
        ReaderConfig config = ReaderConfig.getInstance(snsListView);
        config.disclaimerShown = true;
        ConfigStore.setValue(snsListView.getContentResolver(), "borqs.mReader", "disclaimershown", "1");
    }

    public static void hideProgressDialog(SnsListView snsListView, boolean cancelable, String content) {
        snsListView.setProgress(false, null);
    }

    /**
     * Only handles tsina. If the Weibo client package is not installed, getPackageInfo throws, the
     * catch logs it and false is returned, so the caller falls back to in-app sign-in or the web
     * page. A client versionCode below 69 selects the older compose activity class. Returns true
     * only when an intent was built and started without throwing.
     */
    private boolean shareToWeibo(SnsShareInfo item) {
        boolean result = false;
        if ("tsina".equals(item.snsId)) {
            try {
                String airsClsName = null;
                PackageInfo pi = getPackageManager().getPackageInfo("com.sina.weibo", 0);
                int version = pi.versionCode;
                if (version < 69) {
                    airsClsName = "com.sina.weibo.NewBlog";
                } else {
                    airsClsName = "com.sina.weibo.EditActivity";
                }

                Parcelable pa = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (null == pa) {
                    if (curPicId != null && curPicId.length() > 0) {
                        pa = saveShareImage(compId, itemId, curPicId);
                    }
                }
                String shareText = getShareText(item.snsId);
                if (null != shareText) {
                    shareText = appendWeiboTag(shareText);
                }
                Intent weiboIntent = ShareUtils.makeShareIntent("com.sina.weibo",
                        airsClsName, shareText, pa);
                if (weiboIntent != null) {
                    startActivity(weiboIntent);
                    result = true;
                }
            } catch (Exception ex) {
                Log.e(logTag, ex.toString());
            }
        }
        return result;
    }

    private String appendSignature(String body) {
        String sign = getResources().getString(R.string.sign);
        body = body + "\n" + sign;
        return body;
    }

    /**
     * Turns the spinner on and starts the sns_list task; onTaskResult handles its result under
     * listTaskId.
     */
    private void requestSnsList() {
        setProgressVisible(true);
        Bundle request = new Bundle(2);
        request.putString("__obj", "sys");
        request.putString("__action", "sns_list");
        request.putBoolean("app_check", false);
        listTaskId = syncHelper.execute(request);
    }

    public static void dismissProgressSilently(SnsListView snsListView, boolean cancelable, String content) {
        snsListView.setProgress(false, null);
    }

    public static boolean isEnglishLocaleOf(SnsListView snsListView) {
        return snsListView.isEnglishLocale;
    }

    /**
     * Clears the auth flag; the argument is not read and the result is always false.
     */
    public static boolean resetAuthInProgress(SnsListView snsListView, boolean authInProgress) {
        snsListView.authInProgress = false;
        return false;
    }

    public static AlertDialog getDialog(SnsListView snsListView) {
        return snsListView.warningDialog;
    }

    /**
     * Same as getShareText, plus the Weibo tag for tsina when there is text.
     */
    private String formatShareText(String sns) {
        String shareInfo = getShareText(sns);
        if (null != shareInfo && "tsina".equals(sns)) {
            shareInfo = appendWeiboTag(shareInfo);
        }
        return shareInfo;
    }

    public static Parcelable getShareStreamFor(SnsListView snsListView) {
        return snsListView.getShareStream();
    }

    /**
     * Builds the list from stored network targets and never returns null, because a missing stored
     * list becomes an empty one. When launched from another app, only the first tsina entry is
     * kept, so at most one network remains. After that, SMS is appended if the asset config allows
     * it, and email is appended unless its construction throws.
     */
    private ArrayList loadShareTargets() {
        ArrayList snsList = DataHelper.getSnsList(getContentResolver(), null);
        if (snsList == null) {
            snsList = new ArrayList();
        } else {
            if (fromOtherApp) {
                ArrayList snsList2 = new ArrayList();
                Iterator it = snsList.iterator();
                while (it.hasNext()) {
                    SnsShareInfo info = (SnsShareInfo) it.next();
                    if ("tsina".equals(info.snsId)) {
                        snsList2.add(info);
                        break;
                    }
                }
                snsList = snsList2;
            }
        }
        AssetConfig config = AssetConfig.getInstance(this);
        if (config.smsOk) {
            try {
                snsList.add(new SnsShareInfo(1));
            } catch (AppException ex) {
                Log.e(logTag, ex.toString());
            }
        }
        try {
            SnsShareInfo info = new SnsShareInfo(2);
            snsList.add(info);
        } catch (AppException ex) {
            Log.e(logTag, ex.toString());
        }
        return snsList;
    }
    
    @Override
    public final void onDialogClosed() {
        super.onDialogClosed();
    }

    @Override
    public final void onTaskResult(Bundle msg) {
        super.onTaskResult(msg);
        String obj = msg.getString("__obj");
        String action = msg.getString("__action");
        int err = msg.getInt("errcode");
        int tid = msg.getInt("taskid");
        if ("sys".equals(obj)) {
            if ("sns_list".equals(action)) {
                listTaskId = -1;
                if (err == 0) {
                    ListAdapter adapter = listView.getAdapter();
                    ArrayList items = loadShareTargets();
                    if (items == null) {
                        items = null;
                    } else if (adapter == null) {
                        populateList(items);
                    } else {
                        ((SnsListAdapter) adapter).setItems(items);
                    }
                    loadSnsIcons(items);
                } else {
                    setProgressVisible(false);
                }
            } else if ("sns_icon".equals(action)) {
                if (iconTaskId == tid) {
                    setProgressVisible(false);
                }
                if (err == 0) {
                    long currTime = System.currentTimeMillis();
                    if (currTime - lastIconRefreshTime > 1000 || iconTaskId == tid) {
                        ListAdapter adapter = listView.getAdapter();
                        if (adapter != null) {
                            ((SnsListAdapter) adapter).notifyDataSetChanged();
                        }
                        lastIconRefreshTime = currTime;
                    }
                }
            }
        }
    }

    @Override
    public final void onReady() {
        super.onReady();
        if (fromOtherApp) {
            Log.e(logTag, "Load from other app, init mobee app...");
            ReaderConfig config = ReaderConfig.getInstance(this);
            try {
                if (CommonUtils.isSdCardMounted()) {
                    config.dataRoot = "/sdcard/.mreader";
                } else {
                    String defDataHome = getCacheDir().getAbsolutePath();
                    if (defDataHome.endsWith("/")) {
                        defDataHome = defDataHome.substring(0,
                                defDataHome.length() - 1);
                    }
                    config.dataRoot = defDataHome;
                }
            } catch (Exception ex) {
                Log.e(logTag, "Error: " + ex);
            }
        }
        ArrayList items = loadShareTargets();
        if (items != null && items.size() > 0) {
            populateList(items);
            boolean needGetSns = false;
            Context ctxt = getApplicationContext();
            if (null != ctxt) {
                long lstGet = CacheFile.parseLong((ConfigStore.queryValue(ctxt.getContentResolver(), "borqs.mReader",
                        "last_get_sns_time")),0L);
                long currTime = System.currentTimeMillis();
                long diff = currTime - lstGet;
                diff = Math.abs(diff);
                if (diff > 86400000L) {
                    needGetSns = true;
                }
            }
            if (needGetSns) {
                requestSnsList();
            } else {
                setProgressVisible(true);
                loadSnsIcons(items);
            }
        } else {
            requestSnsList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        finishOnResume = false;
        setProgressVisible(true);
        if (result == RESULT_CANCELED && requestCode == REQ_AUTH) { // sign-in left: no broadcast comes
            resetAuthInProgress(this, false);
            setProgressVisible(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_panel);

        progressBar = (ProgressBar) findViewById(R.id.title_spinner);
        ImageView iconView = (ImageView) findViewById(R.id.title_icon);
        iconView.setImageResource(R.drawable.icon_topbar);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(R.string.app_name);
        ImageView previousView = (ImageView) findViewById(R.id.title_previous);
        previousView.setVisibility(View.GONE);
        ImageView nextView = (ImageView) findViewById(R.id.title_next);
        nextView.setVisibility(View.GONE);
        nextView.setFocusable(false);
        ImageView closeView = (ImageView) findViewById(R.id.title_close);
        closeView.setImageResource(R.drawable.main_menu_close);
        closeView.setOnClickListener(new SnsCloseClickListener(this));

        listView = (ListView) this.findViewById(android.R.id.list);
        SnsItemClickListener itemListener = new SnsItemClickListener(this);
        listView.setOnItemClickListener(itemListener);

        String action = getIntent().getAction();
        compId = getIntent().getStringExtra("compid");
        itemId = getIntent().getStringExtra("itemid");
        curPicId = getIntent().getStringExtra("cur_pic_id");

        if (!"oms.mspaces.sns.SHARE".equals(action)) {
            fromOtherApp = true;
        }

        firstLaunch = CacheFile.parseInt(ConfigStore.queryValue(getContentResolver(),
                "borqs.mReader", "sns_first_l"), 1) == 1;

        // The locale is taken as English when the language resource equals "2".
        isEnglishLocale = "2".equals(getString(R.string.language));

        authReceiver = new AuthReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.auth.BROWSER");
        // only senders holding the app's own signature permission: the sign-in screen runs in this app
        SnsListView.this.registerReceiver(authReceiver, filter, "oms.mspaces.permission.SNS_AUTH", null);

        Log.d(logTag, "-- is local english: " + isEnglishLocale);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listTaskId >= 0) {
            syncHelper.cancelTask(listTaskId);
        }
        if (authReceiver != null) {
            SnsListView.this.unregisterReceiver(authReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setProgress(false, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReaderConfig config = ReaderConfig.getInstance(this);
        String market = config.marketControl;
        if (null == market || market.length() <= 0) {
            try {
                Properties p = new Properties();
                p.load(getAssets().open("config.properties"));
                market = p.getProperty("market");
            } catch (IOException e) {
                Log.e(logTag, "Error: " + e);
            }
        }
        boolean showDisclaimer = !config.disclaimerShown && "xt800.moto".equals(market) && fromOtherApp;
        if (showDisclaimer) {
            // The dialog is built once and reused; sdkVersion below 3 selects the legacy button
            // binder.
            if (warningDialog == null) {
                SnsBindDialogListener selListener = new SnsBindDialogListener(this);
                SnsFinishDialogListener cancelListener = new SnsFinishDialogListener(this);
                SnsKeyListener keyListener = new SnsKeyListener(this);

                warningDialog = new CustomAlertDialog(this);

                AlertDialog alert = warningDialog;
                alert.setTitle(getString(R.string.warning_what));
                alert.setMessage(getString(R.string.warning_detail));

                if (DeviceRuntime.getInstance().sdkVersion < 3) {
                    new LegacyDialogButtonBinder(this).bindButtons(warningDialog, selListener, cancelListener);
                } else {
                    new DialogButtonBinder(this).bindButtons(warningDialog, selListener, cancelListener);
                }
                warningDialog.setOnKeyListener(keyListener);
            }
            if (!warningDialog.isShowing()) {
                warningDialog.show();
            }
        } else if (pendingDialog && fromOtherApp && firstLaunch) {
            DialogToastHelper.showTitledConfirmDialog(this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.open_app_confirm),
                    new OpenAppDialogListener(this), new SnsDialogCancelListener(this));
            pendingDialog = false;
        } else if (finishOnResume) {
            finish();
            finishOnResume = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (firstLaunch) {
            ConfigStore.setValue(getContentResolver(), "borqs.mReader",
                    "sns_first_l", String.valueOf(0));
        }
    }
}
