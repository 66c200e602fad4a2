package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import oms.mspaces.R;

/**
 * Fetches the ad configuration (sys/adcfg): &lt;r&gt;&lt;adcfg&gt;showAd:1,admob:10&lt;/adcfg&gt;&lt;/r&gt;,
 * kept in ReaderConfig.adCfg with the time it was fetched.
 */
public final class AdConfigTask extends AbstractTask {
    static final String URL = "/mservices/phone/adcfg.action";

    public AdConfigTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    public final void doWork() {
        NetworkManager.getInstance(context).sendRequest("GET", URL, null, null,
                new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        if (!checkResponse(this)) {
                            try {
                                KXmlParser xml = new KXmlParser();
                                xml.setInput(new ByteArrayInputStream(responseBody), null);
                                xml.nextTag();
                                ReaderConfig conf = ReaderConfig.getInstance(context);
                                while (XmlPullParser.START_TAG == xml.nextTag()) {
                                    String name = xml.getName();
                                    String value = xml.nextText();
                                    if ("adcfg".equals(name)) {
                                        conf.adCfg = value;
                                    }
                                }
                                conf.lastAdcfgFetchTs = System.currentTimeMillis();
                                conf.saveSettings();
                            } catch (Exception e) {
                                Log.e("AdConfigTask", "parse", e);
                                AdConfigTask.this.setError(-5, context.getString(R.string.task_msg_xml_parse));
                            }
                        }
                    }
                }, true);
    }
}
