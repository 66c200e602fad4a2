// Stand-in for the Tencent Open API SDK (com.tencent.tauth.http): the answer of an API call.
package com.tencent.tauth.http;

public interface Callback {
    void onSuccess(Object result);

    void onFail(int ret, String msg);
}
