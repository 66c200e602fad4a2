/*
 * Describes a social share target: an id, names, an icon and a target code limited to 0, 1 or 2.
 */
package oms.mobeecommon;

public final class SnsShareInfo {
    public String icon;
    public String name;
    public String snsId;
    public String enName;
    public int target;

    public SnsShareInfo() {
        this.target = 0;
        this.snsId = null;
        this.name = null;
        this.enName = null;
        this.icon = null;
    }

    /**
     * Any target other than 0, 1 or 2 throws AppException. The id, names and icon stay null either
     * way.
     */
    public SnsShareInfo(int target) throws AppException {
        this.target = 0;
        this.snsId = null;
        this.name = null;
        this.enName = null;
        this.icon = null;
        if (target == 0 || 1 == target || 2 == target) {
            this.target = target;
            return;
        }
        throw new AppException("Unknown sns share target.");
    }
}
