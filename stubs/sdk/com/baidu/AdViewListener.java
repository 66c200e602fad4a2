// Stand-in for the Baidu ad SDK (com.baidu): banner callbacks.
package com.baidu;

public interface AdViewListener {
    void onAdSwitch();
    void onReceiveFail(FailReason reason);
    void onReceiveSuccess();
}
