/*
 * Performs one HTTP GET on its own thread. The request type selects a base URL through
 * ApiFactory.switchURL, ApiClient.makeURL appends the parameters, and ApiClient.http_get fetches
 * the body. Only a non-null response other than the string err reaches callback.onResult, with the
 * request type as its flag.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Message;

import java.util.Map;

final class HttpRequestThread extends Thread {
	private final Context context;
	private final int requestType;
	private final Map params;
	private final ResultCallback callback;

	HttpRequestThread(Context ctx, int type, Map reqParams, ResultCallback cb) {
		this.context = ctx;
		this.requestType = type;
		this.params = reqParams;
		this.callback = cb;
	}

	@Override
	public final void run() {
		String response;
		try {
			String requestURL = ApiFactory.switchURL(this.requestType);
			String fullURL = ApiClient.makeURL(requestURL, this.params);
			response = ApiClient.http_get(this.context, fullURL);
		} catch (Exception e) {
			e.printStackTrace();
			if (this.callback != null) {
				Message msg = Message.obtain();
				int requestType = this.requestType;
				msg.arg1 = requestType;
				msg.what = -1;
				msg.obj = "err";
			}
			return;
		}
		// A null body and the literal string err both end the thread without calling onResult.
		if (response == null || (response != null && response.equals("err"))) {
			if (this.callback != null) {
				Message msg = Message.obtain();
				int requestType = this.requestType;
				msg.arg1 = requestType;
				msg.what = -1;
				msg.obj = "err";
			}
			return;
		}
		if (this.callback != null) {
			this.callback.onResult(response, this.requestType);
		}
	}
}
