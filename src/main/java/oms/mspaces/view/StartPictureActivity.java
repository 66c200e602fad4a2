package oms.mspaces.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import oms.mobeecommon.StartPictureWebClient;

/** Shows the page behind the home screen's start picture (extra "url"). */
public class StartPictureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new StartPictureWebClient(this));
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		if (url != null)
			webView.loadUrl(url);
	}
}
