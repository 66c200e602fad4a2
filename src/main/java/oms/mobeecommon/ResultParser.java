package oms.mobeecommon;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a login server answer, e.g. &lt;result&gt;&lt;status&gt;0&lt;/status&gt;&lt;msg/&gt;&lt;/result&gt;,
 * into element name -> text.
 */
final class ResultParser {

	static Map parse(byte[] data) {
		Map values = new HashMap();
		if (null == data)
			return values;
		try {
			KXmlParser p = new KXmlParser();
			p.setInput(new ByteArrayInputStream(data), null);
			p.nextTag();
			while (XmlPullParser.START_TAG == p.nextTag()) {
				values.put(p.getName(), p.nextText());
			}
		} catch (Exception e) {
			Log.e("ResultParser", "[ResultParser.parse]", e);
		}
		return values;
	}

}
