// Stand-in for the IxriLix ad SDK (com.ixrilix.android.ads): reader of the ad server's answer; with no ad server it finds no ad and fills nothing.
package com.ixrilix.android.ads;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class AdServerParser {
    public void setLogger(AdLogger logger) {
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
    }

    public void fillAdInfo(StringBuffer... fields) {
    }
}
