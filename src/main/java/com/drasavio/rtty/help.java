package com.drasavio.rtty;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named by the extra "URL" (one of the app's assets) in a WebView.
 */
public class help extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webview = new WebView(this);
		setContentView(webview);
		webview.loadUrl(getIntent().getStringExtra("URL"));
	}
}
