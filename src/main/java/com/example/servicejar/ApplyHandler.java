package com.example.servicejar;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ApplyHandler extends Handler {
	private ApplyActivity activity;

	ApplyHandler(ApplyActivity a) {
		this.activity = a;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 3 hides the loading view. A null view is skipped.
		if (msg.what == 3) {
			if (this.activity.loadingView != null) {
				this.activity.loadingView.setVisibility(View.GONE);
			}
		}
	}
}
