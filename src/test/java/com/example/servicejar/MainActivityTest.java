/*
 * Robolectric tests for MainActivity's shortcut extras and GoogleDownloader, with external storage
 * mounted unless a test removes it. installShortcut either launches an installed lewan or queues a
 * single download; the completion broadcast for that download renames the .brtemp file and opens
 * the installer. baoruan_launcher queues the launcher APK, showInBrowser opens a page, and missing
 * storage or network ends in a toast with no download.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;
	private ShadowDownloadManager downloads;
	private File dir;

	@Before
	public void mountStorage() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		// The same folder GoogleDownloader looks in for finished downloads.
		dir = new File(Environment.getExternalStorageDirectory(), "/baoruan_download/SingleSpirit/");
	}

	@Test
	public void theLewanShortcutDownloadsOnceThenTheFinishedFileIsInstalled() throws Exception {
		// The activity finishes as soon as it has handled the shortcut.
		assertTrue(start("installShortcut").isFinishing());
		start("installShortcut");
		// A second start while the first download is still listed does not queue another one.
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(MainActivity.URI_LEWAN_APK + "muertitos", request.getUri().toString());
		assertEquals("https", request.getUri().getScheme());
		assertEquals("lewan.apk.brtemp", request.getTitle().toString());

		dir.mkdirs();
		new File(dir, "lewan.apk.brtemp").createNewFile();
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The first request has download id 0, which is the id the receiver looks up.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		StartApp.run(50);
		// The broadcast renamed lewan.apk.brtemp to lewan.apk and opened it.
		assertInstallerOpens(new File(dir, "lewan.apk"));
		// Robolectric's DownloadManager ignores the status filter, so the finished download leaves its list
		((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).remove(0);
		// With the download gone and lewan.apk present, a new start opens the installer directly.
		start("installShortcut");
		assertInstallerOpens(new File(dir, "lewan.apk"));
	}

	@Test
	public void anInstalledLewanIsLaunched() {
		ComponentName main = new ComponentName("com.baoruan.lewan", "com.baoruan.lewan.Main");
		// Registering a launcher activity makes the package look installed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		start("installShortcut");
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		// An installed app is started instead of downloaded.
		assertEquals(0, downloads.getRequestCount());
	}

	@Test
	public void withoutStorageOrNetworkOnlyAToastShows() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start("installShortcut");
		// Storage is checked first; the network check is reached only once storage is available.
		assertEquals("亲，找不到手机的SD卡！", ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start("baoruan_launcher");
		assertEquals("亲，没有网络哦！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, downloads.getRequestCount());
	}

	@Test
	public void theLauncherShortcutDownloadsTheLauncherAndTheBrowserShortcutOpensThePage() {
		assertTrue(start("baoruan_launcher").isFinishing());
		assertEquals(MainActivity.URI_BAORUAN_LAUNCHER_APK + "muertitos", shadowOf(downloads.getRequest(0)).getUri().toString());
		assertTrue(start("showInBrowser").isFinishing());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(MainActivity.URI_XIUNVLANG, browser.getDataString());
	}

	private MainActivity start(String shortcut) {
		// setup takes the activity through create, start and resume, so its shortcut handling has
		// already run when this returns.
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW).putExtra(shortcut, 1)).setup().get();
	}

	private void assertInstallerOpens(File apk) {
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
	}
}
