// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): targeting gender.
package com.ixrilix.android.ads;

public enum AdGender { EMale, EFemale }
