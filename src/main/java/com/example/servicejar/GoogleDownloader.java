/*
 * Handles the download-complete broadcast: finds the download by its id, and if it succeeded and
 * its title ends in ".brtemp", renames the matching file under baoruan_download/SingleSpirit on
 * external storage to the name without that suffix, then opens it in the package installer.
 * openFile can also be called directly for any APK file.
 */
package com.example.servicejar;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Opens downloaded APKs in the package installer. As the download-complete receiver it renames a
 * finished "*.brtemp" download to its name without ".brtemp" and opens it.
 */
public class GoogleDownloader extends BroadcastReceiver {
	private static final String TEMP_SUFFIX = ".brtemp";

	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 when the broadcast carries no id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor == null) {
			return;
		}
		// An empty cursor or an unsuccessful download skips straight to closing the cursor.
		if (cursor.moveToFirst()
				&& cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
			File dir = new File(Environment.getExternalStorageDirectory(), "/baoruan_download/SingleSpirit/");
			// The file is found by the download's title rather than its local URI, so the title
			// must be the file name.
			File file = new File(dir, title);
			if (title.endsWith(TEMP_SUFFIX) && file.exists()) {
				// E.g. "lewan.apk.brtemp" becomes "lewan.apk".
				File apk = new File(dir, title.substring(0, title.length() - TEMP_SUFFIX.length()));
				// The installer opens only if the rename succeeds.
				if (file.renameTo(apk)) {
					openFile(apk, context);
				}
			}
		}
		cursor.close();
	}
}
