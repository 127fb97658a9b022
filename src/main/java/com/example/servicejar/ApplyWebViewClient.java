/*
 * Shows the ApplyActivity loading view when a WebView page starts loading and hides it again when
 * that page finishes, so the indicator follows each page load.
 */
package com.example.servicejar;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ApplyWebViewClient extends WebViewClient {
	private ApplyActivity activity;

	ApplyWebViewClient(ApplyActivity a) {
		this.activity = a;
	}

	@Override
	public final void onPageFinished(WebView view, String finishedUrl) {
		this.activity.loadingView.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String startedUrl, Bitmap favicon) {
		super.onPageStarted(view, startedUrl, favicon);
		this.activity.loadingView.setVisibility(View.VISIBLE);
	}
}
