/*
 * Package-private pair of an SnsShareInfo and an index, starting as null and 0.
 */
package oms.mobeecommon;

final class ShareHolder {
    public SnsShareInfo info;
    public int index;

    ShareHolder() {
        this.info = null;
        this.index = 0;
    }
}
