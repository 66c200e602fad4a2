// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): pending tracking pings.
package com.ixrilix.android.ads;

public enum AdRequestStatus {
    EIdle, ESendClkTrack, ESendThdClkTrack, ESendBtnClkTrack, ESendBtnThdClkTrack, ESendShrinkFSClkTrack,
    ESendShrinkFSThdClkTrack, ESendVideoClkTrack, ESendVideoThdClkTrack, ESendVideoCloseClkTrack,
    ESendVideoCloseThdClkTrack, ESendFullScreenClkTrack, ESendFullScreenClkThdTrack, ESendFullScreenCloseTrack
}
