package oms.mobeecommon;

public final class SnsShareInfo {
    public String shareImage;
    public String shareText;
    public String shareTitle;
    public String shareUrl;
    public int target;

    public SnsShareInfo() {
        this.target = 0;
        this.shareTitle = null;
        this.shareText = null;
        this.shareUrl = null;
        this.shareImage = null;
    }

    public SnsShareInfo(int t) throws AppException {
        this.target = 0;
        this.shareTitle = null;
        this.shareText = null;
        this.shareUrl = null;
        this.shareImage = null;
        if (t == 0 || 1 == t || 2 == t) {
            this.target = t;
            return;
        }
        throw new AppException("Unknown sns share target.");
    }
}
