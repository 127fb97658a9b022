/*
 * Sends message 11 to the service handler only if more than 1000 ms have passed since the previous
 * click. Every click resets lastTimestamp, so steady rapid taps keep suppressing each other.
 */
package com.example.servicejar;

import android.view.View;

final class DebounceClickListener implements View.OnClickListener {
	private CoreService service;

	DebounceClickListener(CoreService core) {
		this.service = core;
	}

	@Override
	public final void onClick(View v) {
		long now = System.currentTimeMillis();
		long elapsed = now - this.service.lastTimestamp;
		if (elapsed > 1000L) {
			this.service.handler.sendEmptyMessage(11);
		}
		this.service.lastTimestamp = now;
	}
}
