/*
 * Orders one component for the user on the server and reads back whether the order took effect.
 * doWork sends a COMPORDER GET request with the component id, the push time and an optional
 * position. AddCompTaskResult passes the reply to parseStream, which sets success when the entry
 * for componentId has status 1.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class AddCompTask extends AbstractTask {

	String componentId;
	/**
	 * Stays "0" when the constructor receives a null or empty push time.
	 */
	private String pushTime = "0";
	/**
	 * Stays -1 for a negative position, and then no position parameter is sent.
	 */
	private int position = -1;
	boolean success = false;

	public AddCompTask(Context paramContext, TaskListener pListener,
			String compId, String pushTime, int position) {
		super(paramContext, pListener);
		this.context = paramContext;
		this.componentId = compId;
		if (pushTime != null && pushTime.length() > 0) {
			this.pushTime = pushTime;
		}
		if (position >= 0 ) {
			this.position = position;
		}
	}

	@Override
	public final void doWork() {
		ReaderConfig cfg = ReaderConfig.getInstance(this.context);
		String url = cfg.adminUrl + "?op=COMPORDER";
		url = url + "&compid=" + this.componentId;
		url = url + "&pushtime=" + this.pushTime;
		if (this.position >= 0) {
			url = url + "&position=" + this.position;
		}
		NetworkManager.getInstance(this.context).sendRequest("GET", url, null,
				null, new AddCompTaskResult(this),true);
	}

	protected final boolean parseStream(InputStream in, String charset) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, null);
			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				String tagName = parser.getName();
				if (tagName == null || tagName.length() <= 0) {
					continue;
				} else {
					if ("total".equals(tagName)) {
						CommonUtils.skipSubtree(parser);
					} else if ("component".equals(tagName)) {
						String id = "";
						int status = 0;
						// Reads each child of a component as a text element, so a non-numeric
						// status throws and makes parseStream return false.
						while (XmlPullParser.START_TAG == parser.nextTag()) {
							String tag = parser.getName();
							String text = parser.nextText();
							if ("component_id".equals(tag)) {
								id = text;
							} else if ("status".equals(tag)) {
								status = Integer.parseInt(text);
							} else {
								Log.e("AddCompTask",
										"[UIAddCompAddTask.parseXml] Unsupported value: " + tag);
							}
						}

						// stop at the entry for the requested component
						if (id != null && id.equals(componentId)) {
							if (status == 1) {
								success = true;
							}
							// Returns true as soon as the requested id is found, whatever its
							// status, so later entries are not read.
							return true;
						}
					} else {
						CommonUtils.skipSubtree(parser);
						Log.e("AddCompTask", "[UIAddCompAddTask.parseXml] Unsupported value: " + tagName);
					}
				}
			}

		} catch (Exception e) {
			Log.e("AddCompTask", "[UIAddCompAddTask.parseXml]", e);
			return false;
		}

		// Reaching here means no entry matched, so the parse counts as successful but success
		// stays false.
		return true;
	}

}
