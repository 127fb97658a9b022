/*
 * Transparent entry activity. When the intent has an action plus one of three int extras set to 1,
 * it launches a companion app, opens its already-downloaded APK or enqueues a download, or it
 * opens a web page, and then finishes. Otherwise it starts CoreControl with the application
 * context. A companion app is skipped entirely while a download titled with its ".brtemp" name is
 * active. Channel values for the download URLs come from an asset XML file.
 */
package com.example.servicejar;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends Activity {  
	public static final String NAME_BAORUAN_LAUNCHER_APK = "baoruan3d.apk.brtemp";
	public static final String LAUNCHER_APK_NAME = "baoruan3d.apk";
	public static final String URI_BAORUAN_LAUNCHER_APK = "https://launcher.example/themes/download/index/c/";
	
	public static final String BAORUAN_LAUNCHER_CHANNEL_KEY = "baoruan_launcher_channel";
	public static final String LEWAN_APK_NAME = "lewan.apk";
	public static final String NAME_LEWAN_APK = "lewan.apk.brtemp";
	public static final String URI_LEWAN_APK = "https://games.example/getapk?fr=";
	public static final String URI_XIUNVLANG = "http://showcase.example/?from=sq";
	
	public static final String LEWAN_CHANNEL_KEY = "lewan_channel";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title is removed and a fully transparent view is set, so nothing is visible while
		// the activity decides what to do.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = new View (this);
		v.setBackgroundColor(Color.parseColor("#00000000"));
		setContentView(v);
		
		// Launches without an action skip every shortcut branch and go straight to CoreControl.
		if(!TextUtils.isEmpty(getIntent().getAction())){
			if(getIntent().getIntExtra("installShortcut", 0) == 1){
				
				// Matches the title that startDownload sets, so tapping again during an active
				// download does nothing.
				if(!hasDownloadRecord(NAME_LEWAN_APK)){
					if(hasLewanPackage(this)){
						Intent intent = getPackageManager().getLaunchIntentForPackage("com.baoruan.lewan");
						startActivity(intent);
					}else{
						File file = new File(Environment.getExternalStorageDirectory(), "/baoruan_download/SingleSpirit/"+LEWAN_APK_NAME);
						if(file.exists()){
							GoogleDownloader.openFile(file, this);
						}else{
							// Placeholder kept when reading the asset fails; it is appended
							// unchanged to the download URL.
							String channel = "YOUR_LEWAN_CHANNEL";
							try {
								channel = ApiClient.readXMLByKey(getAssets().open("CoreTop/res/strings.xml"), LEWAN_CHANNEL_KEY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							startDownloadIfNetworkAvailable(URI_LEWAN_APK+channel, NAME_LEWAN_APK);
						}
					}
				}
				// Returning here means CoreControl is never started by a shortcut launch.
				finish();
				return;
			}else if(getIntent().getIntExtra("showInBrowser", 0) == 1){
				Intent intent = new Intent();               
				intent.setData(Uri.parse(URI_XIUNVLANG));
				intent.setAction(Intent.ACTION_VIEW);  
				startActivity(intent);
				finish();
				return;
			}else if(getIntent().getIntExtra("baoruan_launcher", 0) == 1){
				
				if(!hasDownloadRecord(NAME_BAORUAN_LAUNCHER_APK)){
					if(hasBaoruanLauncherPackage(this)){
						Intent intent = getPackageManager().getLaunchIntentForPackage("com.baoruan.launcher2");
						startActivity(intent);
					}else{
						File file = new File(Environment.getExternalStorageDirectory(), "/baoruan_download/SingleSpirit/"+LAUNCHER_APK_NAME);
						if(file.exists()){
							GoogleDownloader.openFile(file, this);
						}else{
							String channel = "YOUR_LAUNCHER_CHANNEL";
							try {
								channel = ApiClient.readXMLByKey(getAssets().open("CoreTop/res/strings.xml"), BAORUAN_LAUNCHER_CHANNEL_KEY);
							} catch (IOException e) {
								e.printStackTrace();
							}
							startDownloadIfNetworkAvailable(URI_BAORUAN_LAUNCHER_APK+channel, NAME_BAORUAN_LAUNCHER_APK);
						}
					}
				}
				finish();
				return;
			}
		}
		new CoreControl(getApplicationContext()).start();
	}
	
	private void startDownloadIfNetworkAvailable(String url, String name) {
		// A status of -1 counts as no network. Both checks show a long toast and return without
		// downloading.
		if(ApiFactory.checkNetworkStatus(this) == -1){
			Toast.makeText(this, "亲，没有网络哦！", Toast.LENGTH_LONG).show();
			return;
		}
		if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "亲，找不到手机的SD卡！", Toast.LENGTH_LONG).show();
			return;
		}
		startDownload(url, name);
	}

	// Looks for a pending, running or paused download with the given title
	private boolean hasDownloadRecord(String title){
		DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		Query query = new Query();
		// The status constants are bit flags, so OR-ing them matches any of the three. Completed
		// or failed downloads do not count and so allow a new download.
		query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
		Cursor cursor = downloadManager.query(query);
		if(cursor != null){
			while(cursor.moveToNext()){
				// Empty titles are skipped. The cursor is closed on the early return as well as
				// after the loop.
				String currentTitle = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
				if(!TextUtils.isEmpty(currentTitle)){
					if(currentTitle.equals(title)){
						cursor.close();
						return true;
					}
				}
			}
			cursor.close();
		}
		return false;
	}
	/**
	 * Scans every installed package and returns true on the first exact package-name match.
	 */
	public static boolean hasBaoruanLauncherPackage(Context context){
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);  
		
		for(int i = 0;i< packages.size();i++) {  
	        PackageInfo packageInfo = packages.get(i);  
	        String packageName = packageInfo.packageName; 
			if("com.baoruan.launcher2".equals(packageName)){
				return true;
			}
		}
		return false;
	}
	public static boolean hasLewanPackage(Context context){
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);  
		
		for(int i = 0;i< packages.size();i++) {  
	        PackageInfo packageInfo = packages.get(i);  
	        String packageName = packageInfo.packageName; 
			if("com.baoruan.lewan".equals(packageName)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Synchronized on the activity so two calls cannot interleave the delete and the enqueue.
	 */
	public synchronized void startDownload(String url, String name) {
		String fileDir = Environment.getExternalStorageDirectory().toString() +"/baoruan_download/SingleSpirit/";
		File fileDirFile = new File(fileDir);
		if(!fileDirFile.exists()){
			fileDirFile.mkdirs();
		}
		
		File file = new File(Environment.getExternalStorageDirectory().toString() +"/baoruan_download/SingleSpirit/", name);
		if(file.exists()){
			// Removes any old file with the same name from the destination folder before the new
			// download is queued.
			file.delete();
		}
		Uri uri = Uri.parse(url);
		try {
			DownloadManager downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
			Request request = new Request(uri);
			// Wi-Fi or mobile data is allowed, but roaming is not.
			request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);

			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir("/baoruan_download/SingleSpirit/", name);
			request.setTitle(name);
			downloadManager.enqueue(request);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "请打开应用列表中下载及下载管理器程序，以确保正常下载！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	

}
