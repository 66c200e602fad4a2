/*
 * Asks the server to add invite points for the user and keeps the status and msg texts of the
 * reply. doWork sends a GET to pointsAddUrl with type=invite through AddUserInvitePointsCallback;
 * parseStream reads the reply, and toBundle returns both values.
 */
package oms.mobeecommon;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

// 更新用户上传的积分信息
public final class AddUserInvitePointsTask extends AbstractTask {

	private String status;
	private String message;

	public AddUserInvitePointsTask(Context context, TaskListener listener) {
		super(context, listener);
	}

	@Override
	public final void doWork()
	{
		ReaderConfig cfg = ReaderConfig.getInstance(this.context);
		String url = cfg.pointsAddUrl + "?type=invite";
		NetworkManager.getInstance(this.context).sendRequest("GET", url, null, null, new AddUserInvitePointsCallback(this),true);
	}

	protected final boolean parseStream(InputStream is,
			String encoding) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(is, null);
			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				if (isCancelled()) {
					return false;
				}
				String tagName = parser.getName();
				// Every named child is read as text, so a child with nested elements makes
				// nextText throw and the parse return false; tags other than status and msg are
				// read and ignored.
				if (tagName != null && tagName.length() > 0) {
					String text = parser.nextText();
					if ("status".equals(tagName)) {
						status = text;
					} else if ("msg".equals(tagName)) {
						message = text;
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.e("AddUserInvitePointsTask", "", e);
		}
		return false;
	}
	
	@Override
	public final Bundle toBundle() {
		Bundle b = super.toBundle();
		b.putString("status", status);
		b.putString("msg", message);
		return b;
	}

}
