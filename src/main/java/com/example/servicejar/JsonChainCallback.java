package com.example.servicejar;

import android.content.Context;

/**
 * Forwards the raw response and its request flag to ApiFactory.parserJson, then to the chained listener.
 */
final class JsonChainCallback implements ResultCallback {
	private final Context context;
	private final ResultCallback listener;

	JsonChainCallback(Context c, ResultCallback l) {
		this.context = c;
		this.listener = l;
	}

	@Override
	public final void onResult(String result, int flag) {
		ApiFactory.parserJson(result, context, flag);
		ResultCallback lstnr = this.listener;
		if (lstnr != null)
			lstnr.onResult(result, flag);
	}
}
