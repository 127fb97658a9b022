/*
 * Stores the raw response string with ApiFactory.saveObject under TOPCACHE_KEY instead of parsing
 * it, and ignores the flag.
 */
package com.example.servicejar;

import android.content.Context;

final class TopCacheCallback implements ResultCallback {
	private final Context context;

	TopCacheCallback(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final void onResult(String result, int flag) {
		ApiFactory.saveObject(result, ApiFactory.TOPCACHE_KEY, context);
	}
}
