/*
 * DEVICE PART, not part of the app: Robolectric's DownloadManager.Request takes only the standard
 * folders from SDK 29 on, as Android does for apps that target 29 or later. This app targets 19 and
 * so keeps legacy storage, where a device makes the folder under external storage instead.
 * Registered for every run in src/test/resources/robolectric.properties.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject
	private DownloadManager.Request request;

	@Implementation
	@Override
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File dir = Environment.getExternalStoragePublicDirectory(dirType);
		dir.mkdirs();
		setDestinationFromBase(dir, subPath);
		return request;
	}
}
