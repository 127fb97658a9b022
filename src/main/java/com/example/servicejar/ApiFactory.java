/*
 * Maps request codes to the ad server's endpoints, records the active network type, and stores
 * server answers in the "core_data" preferences. Each store ends with a TABLE_DATA_UPDATE
 * broadcast, which CoreService and TopActivity register for and use to reread the preferences.
 * parserJson is the bulk path for a whole JSON answer; saveObject writes a single value.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The ad server's requests: their URLs, and saving what it answers into the preferences.
 */
public class ApiFactory {
	/**
	 * Request codes given to switchURL; as parserJson's flag, only BANNER changes what it does.
	 */
	public static final int CONFIG = 1;
	public static final int DATA = 2;
	public static final int BANNER = 3;
	public static final int TOP = 4;
	public static final int STAT = 5;
	public static final int APPLY = 6;

	/**
	 * Action of the broadcast sent after every store; receivers reread the preferences when it
	 * arrives.
	 */
	public static final String TABLE_DATA_UPDATE = "com.example.servicejar.TABLE_DATA_UPDATE";
	public static final String PREFERENCE_NAME = "core_data";
	public static final String TOPCACHE_KEY = "top_cache";
	public static final String BANNER_KEY = "banner_url";
	public static final String MESSAGE_KEY = "message_text";

	/**
	 * Every endpoint is this base plus one path segment, e.g. TOP gives HOST + "top".
	 */
	private static final String HOST = "http://ads.example/";

	public static String switchURL(int type) {
		switch (type) {
		case CONFIG:
			return HOST + "config";
		case DATA:
			return HOST + "data";
		case BANNER:
			return HOST + "banner";
		case TOP:
			return HOST + "top";
		case STAT:
			return HOST + "stat";
		case APPLY:
			return HOST + "apply";
		default:
			// An unknown code such as 7 throws instead of producing a URL.
			throw new IllegalArgumentException("unknown request type " + type);
		}
	}

	/** Sets and returns CURRENT_NETWORK_STATE_TYPE: -1 without a connected network, else its type. */
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// -1 stands for no active network or one that is not connected; otherwise this holds the
		// ConnectivityManager type constant, such as TYPE_WIFI. It is kept in shared static state
		// so other code can read it without querying again.
		GlobalConfig.CURRENT_NETWORK_STATE_TYPE = (info == null || !info.isConnected()) ? -1 : info.getType();
		return GlobalConfig.CURRENT_NETWORK_STATE_TYPE;
	}

	/** Saves each top-level key of the answer; a BANNER answer also preloads its image. */
	public static void parserJson(String json, Context context, int flag) {
		try {
			JSONObject object = new JSONObject(json);
			// Each top-level key is stored under its own name, e.g.
			// {"banner_url":"u","message_text":"m"} writes two entries, so the server decides
			// which preferences change.
			for (Iterator keys = object.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				SharePreferenceManager.saveBatchSharedPreference(context, PREFERENCE_NAME, key, object.get(key));
			}
			// Image preloading happens only for a BANNER answer that carries banner_url.
			if (flag == BANNER && object.has(BANNER_KEY)) {
				new BitmapPreloadThread(object.getString(BANNER_KEY)).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON fails in the constructor before anything is saved, and no broadcast
			// goes out.
			return;
		}
		// Sent only after all keys are saved, so receivers read the complete answer.
		context.sendBroadcast(new Intent(TABLE_DATA_UPDATE));
	}

	/**
	 * Writes one value and broadcasts, just as a server answer would; the tests use it to switch
	 * the shortcut on.
	 */
	public static void saveObject(Object value, String key, Context context) {
		SharePreferenceManager.saveBatchSharedPreference(context, PREFERENCE_NAME, key, value);
		context.sendBroadcast(new Intent(TABLE_DATA_UPDATE));
	}
}
