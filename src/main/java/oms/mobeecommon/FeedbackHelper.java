package oms.mobeecommon;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import oms.mspaces.R;

/**
 * Feedback and help menu entries: feedback opens a mail to write, help the
 * web home page (homeUrl).
 */
public class FeedbackHelper {
	public static void showFeedbackDialog(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback) + " - "
				+ activity.getString(R.string.app_name) + " "
				+ CommonUtils.getAppVersion(activity.getApplicationContext()));
		start(activity, intent);
	}

	public static void showFeedbackPage(Activity activity) {
		String url = CacheFile.prependHost(ReaderConfig.getInstance(activity).homeUrl,
				CommonUtils.getServerHost(activity));
		start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	private static void start(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("FeedbackHelper", "no activity for " + intent, e);
		}
	}
}
