/*
 * Loads the URL from the intent into a WebView and closes when back is tapped.
 */
package com.ralnolix.cn.ui.uicomponent.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnolix.cn.R;

/** Shows the page in extra "urlStr"; links open in the same view. */
public class WebViewActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		InitView();
	}

	public void InitView() {
		findViewById(R.id.back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webview);
		// Setting any WebViewClient, even one that overrides nothing, is what keeps link loads
		// inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("urlStr"));
	}

	@Override
	public void onClick(View v) {
		// Only the back view is registered, so any click finishes.
		finish();
	}
}
