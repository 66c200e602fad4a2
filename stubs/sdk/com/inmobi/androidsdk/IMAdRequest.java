// Stand-in for the InMobi ad SDK (com.inmobi.androidsdk): an ad request carrying no targeting.
package com.inmobi.androidsdk;

public class IMAdRequest {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
