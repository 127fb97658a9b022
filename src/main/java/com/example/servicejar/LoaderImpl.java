/*
 * Caches downloaded bitmaps in a static map of soft references keyed by URL. When external storage
 * is mounted, it also keeps them as PNG files named by the URL's hash code. getBitmapFromMemory
 * checks the map first, then falls back to the file cache and puts any hit back into memory. The
 * getBitmapFromUrl variants fetch over HTTP, decode, fill both caches and record in-flight URLs so
 * isDownLoading can report them. getInstance creates the single instance lazily, and the
 * Context-taking variants broadcast TABLE_DATA_UPDATE after both success and IOException.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LoaderImpl {
	private static LoaderImpl instance = null;
	/**
	 * Values are SoftReference wrappers, so the collector may clear a bitmap under memory pressure
	 * and readers must check get() for null.
	 */
	private static Map memoryCache;
	/**
	 * Holds each URL from just before its connection opens until the fetch finishes or throws
	 * IOException, on both paths.
	 */
	private Set downloadingUrls;
	/**
	 * Gates both file reads and PNG writes; it is set at construction from the storage state and
	 * can be overridden by setCache2File.
	 */
	private boolean cacheToFile = false;
	private String cacheDir;
	private LoaderImpl() {
		super();
		memoryCache = new HashMap();
		// Storage state is read only once, so file caching is decided here rather than per call.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		downloadingUrls=new HashSet();
		if (sdCardExist) {
			cacheToFile = true;
			cacheDir=Environment.getExternalStorageDirectory().toString()+"/baoruan_download/SingleSpirit/table/";
			try {
				File cacheDirFile=new File(Environment.getExternalStorageDirectory(),"/baoruan_download/SingleSpirit/table/");
				if(!cacheDirFile.exists()){
					// Creates the nested directories so the FileOutputStream calls later can open
					// files inside them.
					cacheDirFile.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static LoaderImpl getInstance() {
		if (instance == null) {
			instance = new LoaderImpl();
		}
		return instance;
	}


	/**
	 * Returns null when neither cache holds the URL. A file hit is wrapped and put into memory, so
	 * a second call for the same URL is served without disk access.
	 */
	public Bitmap getBitmapFromMemory(String url) {
		Bitmap bitmap = null;
		// containsKey runs outside the lock, and an entry whose bitmap was collected falls through
		// to the file lookup.
		if (memoryCache.containsKey(url))
			synchronized (memoryCache) {
				SoftReference softRef = (SoftReference) memoryCache.get(url);
				if (softRef != null && softRef.get() != null)
					return (Bitmap) softRef.get();
			}

		if (cacheToFile) {
			bitmap = loadBitmapFromFile(url);
			if (bitmap != null)
				memoryCache.put(url, new SoftReference(bitmap));
		}

		return bitmap;
	}

	/**
	 * Returns null after an IOException. Receivers of the broadcast are told to refresh whether
	 * the fetch worked or not.
	 */
	public Bitmap getBitmapFromUrl(String url,Context context) {
		Bitmap bitmap = null;
		HttpURLConnection c =null;
		InputStream is = null;
		try {
			downloadingUrls.add(url);
			c = (HttpURLConnection) new URL(url).openConnection();
			is = c.getInputStream();
			// decodeStream yields null for data that is not a decodable image, and the file write
			// below is then skipped.
			bitmap = BitmapFactory.decodeStream(is);
			memoryCache.put(url, new SoftReference(bitmap));
			if (cacheToFile && bitmap != null) {
				String key = getCacheKey(url);
				String fileDir =cacheDir+"/" + key;
				FileOutputStream fos = new FileOutputStream(fileDir);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			is.close();
			c.disconnect();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
		} catch (IOException e) {
			e.printStackTrace();
			if (c != null)
				c.disconnect();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * Sends no broadcast. With cacheFlag false the bitmap is returned without touching either
	 * cache.
	 */
	public Bitmap getBitmapFromUrl(String url,boolean cacheFlag) {
		Bitmap bitmap = null;
		HttpURLConnection c = null;
		InputStream is = null;
		try {
			downloadingUrls.add(url);
			c = (HttpURLConnection) new URL(url).openConnection();
			is = c.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			if(cacheFlag){
				memoryCache.put(url, new SoftReference(bitmap));
				if (cacheToFile && bitmap != null) {
					String key = getCacheKey(url);
					String fileDir =cacheDir+"/" + key;
					FileOutputStream fos = new FileOutputStream(fileDir);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				}
			}
			is.close();
			c.disconnect();
			downloadingUrls.remove(url);
			
		} catch (IOException e) {
			e.printStackTrace();
			if (c != null)
				c.disconnect();
			downloadingUrls.remove(url);
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * Same as the Context variant, but it sends message 10 to the handler after caching and before
	 * the streams close and the broadcast goes out.
	 */
	public Bitmap getBitmapFromUrl_custom(String url,Context context,Handler handler) {
		Bitmap bitmap = null;
		HttpURLConnection c =null;
		InputStream is = null;
		try {
			downloadingUrls.add(url);
			c = (HttpURLConnection) new URL(url).openConnection();
			is = c.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			memoryCache.put(url, new SoftReference(bitmap));
			if (cacheToFile && bitmap != null) {
				String key = getCacheKey(url);
				String fileDir =cacheDir+"/" + key;
				FileOutputStream fos = new FileOutputStream(fileDir);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			}
			handler.sendEmptyMessage(10);
			is.close();
			c.disconnect();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
		} catch (IOException e) {
			e.printStackTrace();
			if (c != null)
				c.disconnect();
			downloadingUrls.remove(url);
			context.sendBroadcast(new Intent(ApiFactory.TABLE_DATA_UPDATE));
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * True from the start of a fetch until it completes or fails.
	 */
	public boolean isDownLoading(String url){
		return downloadingUrls!=null&&downloadingUrls.contains(url);
	}

	/**
	 * A missing file raises FileNotFoundException, an IOException that is caught here, so a cache
	 * miss returns null.
	 */
	private Bitmap loadBitmapFromFile(String url) {
		Bitmap bitmap = null;
		String key = getCacheKey(url);
		if (key != null) {
			String fileDir = cacheDir+ "/" + key;
			try {
				FileInputStream fis = new FileInputStream(fileDir);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}



	public void setCache2File(boolean cacheToFile) {
		this.cacheToFile = cacheToFile;
	}

	public void setCachedDir(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * Uses the decimal form of hashCode, which can be negative, so a key such as "-42" is a valid
	 * file name.
	 */
	private static String getCacheKey(String url) {
		return url.hashCode()+ "";
	}

}
