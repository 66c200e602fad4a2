// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): ad formats.
package com.ixrilix.android.ads;

public enum AdType { EAdNONE, EAdTXT, EAdJPG, EAdPNG, EAdGIF }
