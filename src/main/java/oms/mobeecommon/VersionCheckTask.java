package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import oms.mspaces.R;

/**
 * Asks the server for the newest client version (sys/checkversion):
 * &lt;r&gt;&lt;version/&gt;&lt;desc/&gt;&lt;url/&gt;&lt;size/&gt;&lt;/r&gt;.
 */
public final class VersionCheckTask extends AbstractTask {
    private final Bundle info = new Bundle(4);

    public VersionCheckTask(Context context, TaskListener listener) {
        super(context, listener);
    }

    @Override
    public final void doWork() {
        NetworkManager.getInstance(context).sendRequest("GET", ReaderConfig.getInstance(context).clientVersionUrl,
                null, null, new HttpResponseHandler() {
                    @Override
                    protected void onComplete() {
                        if (!checkResponse(this)) {
                            try {
                                KXmlParser xml = new KXmlParser();
                                xml.setInput(new ByteArrayInputStream(responseBody), null);
                                xml.nextTag();
                                while (XmlPullParser.START_TAG == xml.nextTag()) {
                                    String name = xml.getName();
                                    info.putString(name, xml.nextText());
                                }
                            } catch (Exception e) {
                                Log.e("VersionCheckTask", "parse", e);
                                VersionCheckTask.this.setError(-5, context.getString(R.string.task_msg_xml_parse));
                            }
                        }
                    }
                }, true);
    }

    @Override
    public final Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("version", info.getString("version"));
        b.putString("desc", info.getString("desc"));
        b.putString("url", info.getString("url"));
        b.putString("size", info.getString("size"));
        return b;
    }
}
