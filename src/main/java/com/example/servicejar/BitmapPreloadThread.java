/*
 * Calls LoaderImpl's getBitmapFromUrl for one URL with a true flag, on a separate thread.
 */
package com.example.servicejar;

final class BitmapPreloadThread extends Thread {
	private final String url;

	BitmapPreloadThread(String u) {
		this.url = u;
	}

	@Override
	public final void run() {
		LoaderImpl.getInstance().getBitmapFromUrl(this.url, true);
	}
}
