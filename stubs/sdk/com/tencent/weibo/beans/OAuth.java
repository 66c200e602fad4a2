// Stand-in for the Tencent Weibo SDK (com.tencent.weibo.beans): the app's OAuth1 keys.
package com.tencent.weibo.beans;

public class OAuth {
    public OAuth(String consumerKey, String consumerSecret, String callbackUrl) {
    }
}
