// Stand-in for the Sina Weibo SDK (com.weibo.sdk.android.api): posting a status, with or
// without a picture. Posting succeeds: the listener gets the posted status back.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Oauth2AccessToken token) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onComplete("{\"id\":1}");
    }

    public void upload(String content, String file, String lat, String lon, RequestListener listener) {
        update(content, lat, lon, listener);
    }
}
