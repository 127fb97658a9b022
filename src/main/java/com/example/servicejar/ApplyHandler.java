package com.example.servicejar;

import android.os.Handler;
import android.os.Message;

final class ApplyHandler extends Handler {
	private ApplyActivity activity;

	ApplyHandler(ApplyActivity a) {
		this.activity = a;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Message 3 hides the loading view (8 is View.GONE). A null view is skipped.
		if (msg.what == 3) {
			ApplyActivity act = this.activity;
			if (act.loadingView != null) {
				this.activity.loadingView.setVisibility(8);
			}
		}
	}
}
