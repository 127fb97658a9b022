/*
 * Receives a response string and the integer flag that identifies the request that produced it.
 */
package com.example.servicejar;

interface ResultCallback {
	public void onResult(String result, int flag);
}
