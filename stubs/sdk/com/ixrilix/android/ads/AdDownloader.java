// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): there is no ad server, so every request fails.
package com.ixrilix.android.ads;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class AdDownloader {
    public AdDownloader(Context context) {
    }

    public void setLogger(AdLogger logger) {
    }

    public InputStream requestAd(String url, String adspaceId) throws IOException {
        throw new IOException("no ad service");
    }

    public InputStream downloadStream(String url) throws IOException {
        throw new IOException("no ad service");
    }

    public InputStream openStream(String url) throws IOException {
        throw new IOException("no ad service");
    }

    public void sendRequest(String url) throws IOException {
        throw new IOException("no ad service");
    }

    public static void closeStream(Closeable c) {
        Utils.closeStream(c);
    }
}
