package oms.mobeecommon;

final class ShareHolder {
    public SnsShareInfo shareInfo;
    public int status;

    ShareHolder() {
        this.shareInfo = null;
        this.status = 0;
    }
}
