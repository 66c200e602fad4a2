/*
 * Completes Qzone sign-in for an AuthReceiver once the openid request returns. On success it
 * stores the openid on the receiver's owner and saves the token and openid through ConfigStore. It
 * then records the save time and expiry in shared preferences, hides the progress, shares the
 * pending Qzone item and finishes the activity. On failure it posts ShowFailureRunnable instead.
 */
package oms.mobeecommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

import oms.mspaces.view.sns.SnsListView;
import oms.mspaces.view.sns.SnsListView.AuthReceiver;

/**
* QQ空间获取openid的回调接口实现。成功时保存accessToken、openid和有效期，
* 然后进行分享并关闭当前activity；失败时隐藏进度并提示错误信息。 <BR>
*/
public final class QzoneAuthCallback implements Callback
{
    final AuthReceiver receiver;
    
    public QzoneAuthCallback(AuthReceiver ar)
    {
        this.receiver = ar;
    }
    
    /*
     * (non-Javadoc)
     * @see com.tencent.tauth.http.Callback#onFail(int, java.lang.String)
     */
    @Override
    public final void onFail(int ret, String info)
    {
        Log.e("AuthReceiver", "Get Qzone request openid failed!");
       // UI changes go through runOnUiThread so they run on the UI thread whichever thread
       // delivers the callback.
       receiver.owner.runOnUiThread(new ShowFailureRunnable(this));
    }

    /*
     * (non-Javadoc)
     * @see com.tencent.tauth.http.Callback#onSuccess(java.lang.Object)
     */
    @Override
    public final void onSuccess(Object arg0)
    {
        // The result is cast to OpenId; any other type throws ClassCastException before anything
        // is saved.
        receiver.owner.openId =((OpenId) arg0).getOpenId();
        
        ConfigStore.saveAccessKey(receiver.owner, receiver.owner.accessToken, receiver.owner.openId, "qzone_key", "qzone_secret");
        
        // The save time is in seconds since the epoch.
        long saveTime = System.currentTimeMillis() / 1000;
        long expiresTime = Long.valueOf(receiver.expiresIn);
        Context context = receiver.owner.getApplicationContext();
        SharedPreferences settings = context.getSharedPreferences("borqs.mspaces", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("qzone_save_time", saveTime);
        editor.putLong("qzone_expires_time", expiresTime);
        editor.commit();  
        
        // Only the progress update is posted; the share and finish below run directly on the
        // callback's thread.
        receiver.owner.runOnUiThread(new ResetLoadingRunnable(this));
        SnsListView.shareToBlogFor(receiver.owner, receiver.owner.pendingQzoneItem, 103);
        receiver.owner.finish();
    }
}
