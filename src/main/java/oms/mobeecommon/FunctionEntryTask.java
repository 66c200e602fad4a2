/*
 * Fetches the service list from the configured server host with a GET and stores each title/entry
 * pair under the functionentry group in ConfigStore. doWork sends the request through
 * NetworkManager with a FunctionEntryCallback, which calls parseResponse on a non-empty body. Once
 * at least one pair is stored, the task records a next fetch time and reloads ReaderConfig's URL
 * settings.
 */
package oms.mobeecommon;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;

import oms.mspaces.R;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class FunctionEntryTask extends AbstractTask {
	private String serverUrl = null;
	private FunctionEntryCallback callback;
	
	public FunctionEntryTask(Context ctx, TaskListener listener) {
		super(ctx, listener);
		this.callback = new FunctionEntryCallback(this);
		this.serverUrl = "http://" + ReaderConfig.getInstance(ctx).serverHost + "/phone/services";
	}

	@Override
	public final void doWork() {
		NetworkManager nm = NetworkManager.getInstance(context);
		nm.sendRequest("GET", serverUrl, null, null, callback, true);
	}

	protected final void parseResponse(byte[] data) {
		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(data);
			KXmlParser parser = new KXmlParser();
			parser.setInput(stream, null);
			
			boolean success = false;			
			String name = null;
			String text = null;
			String title = null;
			String entry = null;
                
			// The first nextTag reaches the root element and the second reaches its first child.
			parser.nextTag();
			parser.nextTag();
			while(XmlPullParser.START_TAG == parser.getEventType()) {
				if(XmlPullParser.START_TAG == parser.nextTag()) {
					while(XmlPullParser.START_TAG == parser.getEventType()) {
						name = parser.getName();
						// nextText consumes through the element's end tag, so the following
						// nextTag moves to the next sibling or to the parent's end.
						text = parser.nextText();
						if ("title".equals(name)) {
							title = text;
						}
                        else if ("entry".equals(name)) {
                            	entry = text;
                        }
				        else {
				        	Log.e(this.getClass().getSimpleName(), "Unsupported tag: " + name + "=" + text);
				        }
						parser.nextTag();
					}
				}
				parser.nextTag();
				if (AssetConfig.getInstance(context).test)  
					Log.d(this.getClass().getSimpleName(), title + "=" + entry); 
				ConfigStore.setValue(context.getContentResolver(), "functionentry", title, entry);
				success = true;
			}
 			
			if (success) {
				// 3600000 ms puts the next fetch one hour from now.
				long nextFetchTime = System.currentTimeMillis() + 3600000L;
				ConfigStore.setValue(context.getContentResolver(), "functionentry", "_NextFetchTime", String.valueOf(nextFetchTime));
				ReaderConfig.getInstance(context).loadUrlConfig();
			}
		} catch (Exception e) {
			// Any parse or storage failure becomes error -1. Pairs stored before the failure
			// remain, and no next fetch time is written.
			Log.e(this.getClass().getSimpleName(), "" + e, e); 
		    setError(-1, context.getResources().getString(R.string.server_return_invalid_data));
		}
	}	
}
