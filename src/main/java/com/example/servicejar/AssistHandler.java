/*
 * On message 3, asks the system to start the service matching CoreControl.startServiceAction and
 * checks which package owns the component that answered. If it belongs to another package, it
 * retries after AssistService.INTERVAL_TIME. Otherwise it stops the AssistService and kills its
 * own process.
 */
package com.example.servicejar;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class AssistHandler extends Handler {
	private AssistService service;

	AssistHandler(AssistService svc) {
		this.service = svc;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what != 3) {
			return;
		}
		ComponentName cn = this.service.startService(
			new Intent(CoreControl.startServiceAction));
		String packageName = cn.getPackageName();
		if (!packageName.equals(this.service.getPackageName())) {
			// package不同，延迟重试
			this.service.handler.sendEmptyMessageDelayed(3,
				AssistService.INTERVAL_TIME);
		} else {
			this.service.stopSelf();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
	}
}
