// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.utils): the OAuth1 client, only
// held and handed on by the app (TencentWeiboSupport never gets one).
package com.tencent.weibo.utils;

public class OAuthClient {
}
