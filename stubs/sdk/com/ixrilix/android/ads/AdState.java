// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): steps of an ad request.
package com.ixrilix.android.ads;

public enum AdState {
    EReceiveAd, EIdle, EGetImgMaterial, EGetShrinkFSImgMaterial, ERefreshAd, ESendImpTrack, ESendThdImpTrack,
    ESendShrinkFSImpTrack, ESendShrinkFSThdImpTrack, ESendVideoStartedImpTrack, ESendVideoStartedThdImpTrack,
    ESendVideoEndedImpTrack, ESendVideoEndedThdImpTrack, ESendFullScreenStartedTrack, ESendFullScreenImpTrack,
    ESendFullScreenThdImpTrack, ESendFullScreenEndedTrack
}
