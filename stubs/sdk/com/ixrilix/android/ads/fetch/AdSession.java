// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads.fetch): one received full-screen ad, until it has been shown.
package com.ixrilix.android.ads.fetch;

class AdSession {
    private final StringBuffer imageUrl = new StringBuffer();
    private boolean expired = false;

    AdSession(FullScreenAdController controller) {
    }

    void setImageUrl(StringBuffer url) {
        imageUrl.setLength(0);
        imageUrl.append(url);
    }

    CharSequence getImageUrl() {
        return imageUrl;
    }

    boolean isExpired() {
        return expired;
    }

    void expire() {
        expired = true;
    }
}
