package oms.mobeecommon;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress in the window's progress bar.
 */
public final class PageChromeClient extends WebChromeClient {
	private Activity activity;

	public PageChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.setProgress(newProgress * 100);
	}
}
