// Stand-in for the Tencent Open API SDK (com.tencent.tauth.bean): a user's open id.
package com.tencent.tauth.bean;

public class OpenId {
    private final String openId;

    public OpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
