/*
 * Passes each HTTP result string and its request flag to ApiFactory.parserJson, using the Context
 * given at construction.
 */
package com.example.servicejar;

import android.content.Context;

final class BannerParseCallback implements ResultCallback {
	private final Context context;

	BannerParseCallback(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final void onResult(String result, int flag) {
		ApiFactory.parserJson(result, context, flag);
	}
}
