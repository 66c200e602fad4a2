package oms.mspaces.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import oms.mobeecommon.PageWebViewClient;
import oms.mspaces.R;
import oms.mspaces.view.sns.NewBolg;

/**
 * A Weibo's sign-in page: when it returns to the app's callback (omsmspacesshare://NewBolg...),
 * the compose screen opens with that answer to save the access token.
 */
public class WeiboBindPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normal_web_page);
		WebView webView = (WebView) findViewById(R.id.web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BindClient(this));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	static final class BindClient extends PageWebViewClient {
		private final WeiboBindPage page;

		BindClient(WeiboBindPage page) {
			this.page = page;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith("omsmspacesshare://NewBolg")) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			Intent i = new Intent(page, NewBolg.class);
			i.setData(Uri.parse(url));
			i.putExtras(page.getIntent());
			i.putExtra("saveaccesstoken", true);
			page.startActivity(i);
			page.finish();
			return true;
		}
	}
}
