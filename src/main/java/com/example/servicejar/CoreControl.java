package com.example.servicejar;

import android.content.Context;
import android.content.Intent;

/**
 * Entry point of the floating window: starts AssistService, which starts CoreService.
 */
public class CoreControl {
	public static final String startServiceAction = "com.example.servicejar.START_CORE_SERVICE";
	private Context context;

	public CoreControl(Context ctx) {
		this.context = ctx;
	}

	public void start() {
		context.startService(new Intent(context, AssistService.class));
	}
}
