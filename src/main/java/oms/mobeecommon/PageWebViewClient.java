package oms.mobeecommon;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the page in the same WebView.
 */
public class PageWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
