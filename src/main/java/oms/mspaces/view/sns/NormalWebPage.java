/*
 * Opens a share page or an RSS page in a WebView, choosing by the "snsshareothers" extra.
 * ShareUtils builds the URL from the shared text or the compid and itemid extras, plus the
 * "sns_id" extra. If no URL comes back, it logs the ids, shows a connection-error toast and
 * returns before loading anything. Otherwise it enables JavaScript, zoom and a wide viewport,
 * attaches the page clients and loads the URL. In test mode it logs the URL first.
 */
package oms.mspaces.view.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import oms.mobeecommon.AssetConfig;
import oms.mobeecommon.PageChromeClient;
import oms.mobeecommon.PageWebViewClient;
import oms.mobeecommon.ShareUtils;
import oms.mspaces.R;

public class NormalWebPage extends Activity {
	
	private static String TAG = "NormalWebPage";
	
	private WebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
        // Like other window features, progress must be requested before setContentView.
        window.requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.normal_web_page);
        
        webView = (WebView) findViewById(R.id.web);
        
    	Intent intent = getIntent();
    	String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
    	String compId = intent.getStringExtra("compid");
        String itemId = intent.getStringExtra("itemid");
        ShareUtils shareUtils = new ShareUtils();
        String url = null;
        // Absent the extra, this defaults to false and builds the RSS URL.
        if (intent.getBooleanExtra("snsshareothers", false)) {
        	url = shareUtils.buildShareUrl(getApplicationContext(), shareText, getSnsId());
        } else {
        	url = shareUtils.buildRssUrl(getApplicationContext(), getSnsId(), compId, itemId);
        }
        if (url == null) {
        	Log.e(TAG, "compId=" + compId + ", itemId=" + itemId);
	       	Toast.makeText(NormalWebPage.this.getApplicationContext(), 
	       			R.string.connect_error, Toast.LENGTH_LONG).show();
        	// The activity stays open showing an empty web view.
        	return;
        }
        
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        webView.setWebChromeClient(new PageChromeClient(this));
        webView.setWebViewClient(new PageWebViewClient());
        // The URL is logged only when the asset config is in test mode.
        if (AssetConfig.getInstance(this).test) {
        	Log.d(TAG, "Open url: " + url);
        }
        webView.loadUrl(url);
	}
	
	/**
	 * Reads the extra again on each call and returns null when "sns_id" is absent.
	 */
	private String getSnsId() {
		Intent intent = getIntent();
		return intent.getStringExtra("sns_id");
	}

}
