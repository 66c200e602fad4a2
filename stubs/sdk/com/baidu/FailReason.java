// Stand-in for the Baidu ad SDK (com.baidu): why an ad was not received.
package com.baidu;

public enum FailReason { NO_AD, NETWORK_ERROR }
