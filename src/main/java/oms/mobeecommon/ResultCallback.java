/*
 * Callback contract for passing back a string result, either alone or with a boolean flag.
 */
package oms.mobeecommon;

public interface ResultCallback {
    void onResult(String value);

    void onResultWithFlag(String value, boolean flag);
}
