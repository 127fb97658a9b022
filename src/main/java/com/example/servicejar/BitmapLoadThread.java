/*
 * Runs LoaderImpl's getBitmapFromUrl for one URL and Context on its own thread, keeping the fetch
 * off the caller's thread.
 */
package com.example.servicejar;

import android.content.Context;

final class BitmapLoadThread extends Thread {
	private final String url;
	private final Context context;

	BitmapLoadThread(String url, Context c) {
		this.url = url;
		this.context = c;
	}

	@Override
	public final void run() {
		LoaderImpl.getInstance().getBitmapFromUrl(url, context);
	}
}
