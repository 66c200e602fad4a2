// Stand-in for the Tencent Open API SDK (com.tencent.tauth): the open id of a signed-in
// user, and posting a topic to QQ Zone. Both succeed through the callback.
package com.tencent.tauth;

import android.os.Bundle;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
    public static void openid(String accessToken, Callback callback) {
        callback.onSuccess(new OpenId(Integer.toHexString(String.valueOf(accessToken).hashCode()).toUpperCase()));
    }

    public static void addTopic(String accessToken, String appId, String openId, Bundle params, Callback callback) {
        callback.onSuccess(params.getString("con"));
    }
}
