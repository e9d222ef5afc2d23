package com.galdebex.mgname.etipboekmuziekoppapier;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page's web link; back goes to the reader on the same page.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_activity);
		GlobalState.isWebViewOpen = true;
		GlobalState.pageNo = getIntent().getIntExtra("pageNo1", 0);
		WebView webView = (WebView) findViewById(R.id.mywebview);
		// links open here, not in a browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
