// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): sign-in. It answers as the
// real sign-in dialog does for a user who signs in: a token through the listener.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
    public static Weibo getInstance(String appKey, String redirectUrl) {
        return new Weibo();
    }

    public void authorize(Context context, final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", "2.00weibo" + System.currentTimeMillis());
        values.putString("expires_in", "86400");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
