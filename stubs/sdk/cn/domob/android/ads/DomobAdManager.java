// Stand-in for the Domob ad SDK (cn.domob.android.ads): only the error codes.
package cn.domob.android.ads;

public class DomobAdManager {
    public enum ErrorCode { NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
