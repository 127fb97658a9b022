package com.example.servicejar;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

/**
 * Runs in its own process and starts CoreService through startServiceAction (AssistHandler).
 */
public class AssistService extends Service {
	static final long INTERVAL_TIME = 5000L;
	AssistHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new AssistHandler(this);
		handler.sendEmptyMessage(3);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Implicit service intents are refused since Android 5, so the action is resolved to the
	 * component that declares it.
	 */
	@Override
	public ComponentName startService(Intent intent) {
		if (intent.getComponent() == null) {
			ResolveInfo info = getPackageManager().resolveService(intent, 0);
			if (info != null) {
				intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
		}
		return super.startService(intent);
	}
}
