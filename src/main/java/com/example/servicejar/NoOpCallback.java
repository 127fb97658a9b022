/*
 * Implements ResultCallback by ignoring every result and flag it receives.
 */
package com.example.servicejar;

final class NoOpCallback implements ResultCallback {
	@Override
	public final void onResult(String result, int flag) {
		// no-op
	}
}
