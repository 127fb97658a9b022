package com.example.servicejar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's apply page for the package in the extra "pagename".
 */
public class ApplyActivity extends Activity {
	private static final long LOADING_TIMEOUT = 10000L;
	View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "core_apply"));
		loadingView = findViewById(MResource.getIdByName(this, "id", "apply_loading"));
		WebView webView = findViewById(MResource.getIdByName(this, "id", "apply_web"));
		webView.setWebViewClient(new ApplyWebViewClient(this));
		Map params = new HashMap();
		params.put("pagename", getIntent().getStringExtra("pagename"));
		webView.loadUrl(ApiClient.makeURL(ApiFactory.switchURL(ApiFactory.APPLY), params));
		// the loading view goes after a while even when the page never finishes
		new ApplyHandler(this).sendEmptyMessageDelayed(3, LOADING_TIMEOUT);
	}
}
