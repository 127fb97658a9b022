/*
 * Shows the apps in the JSON array saved under TOPCACHE_KEY, one TextView per entry with its name,
 * plus its icon once that is in memory. onCreate draws what is already cached, then requests TOP
 * with pagename, c and c2 from the intent; each TABLE_DATA_UPDATE broadcast rebuilds the list from
 * scratch. An icon missing from LoaderImpl's memory cache starts a BitmapLoadThread, at most once
 * per URL for the life of the activity, tracked through the requested set.
 */
package com.example.servicejar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The top apps that the server lists, a name and an icon each, from the list saved under
 * TOPCACHE_KEY; redrawn whenever new data or an icon arrives.
 */
public class TopActivity extends Activity {
	private LinearLayout list;
	/**
	 * Icon URLs this activity has already asked to load; add returns false for a repeat.
	 */
	private final Set requested = new HashSet();

	private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "core_top"));
		list = findViewById(MResource.getIdByName(this, "id", "top_list"));
		// Draws from the cache before registering, so old data shows while the request runs.
		show();
		registerReceiver(dataReceiver, new IntentFilter(ApiFactory.TABLE_DATA_UPDATE));
		Map params = new HashMap();
		params.put("pagename", getIntent().getStringExtra("pagename"));
		params.put("c", getIntent().getStringExtra("c"));
		params.put("c2", getIntent().getStringExtra("c2"));
		new HttpRequestThread(getApplicationContext(), ApiFactory.TOP, params,
				new TopCacheCallback(getApplicationContext())).start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dataReceiver);
		super.onDestroy();
	}

	private void show() {
		// Rows are rebuilt on every call, so repeated broadcasts do not duplicate them.
		list.removeAllViews();
		String cache = (String) SharePreferenceManager.getSharePreferenceValue(this,
				ApiFactory.PREFERENCE_NAME, ApiFactory.TOPCACHE_KEY, null);
		// With nothing cached the list stays empty until an answer is saved.
		if (cache == null) {
			return;
		}
		try {
			JSONArray apps = new JSONArray(cache);
			for (int i = 0; i < apps.length(); i++) {
				JSONObject app = apps.getJSONObject(i);
				// Each entry needs "icon" and "name"; a missing key throws, which stops the loop
				// and keeps the rows already added.
				String icon = app.getString("icon");
				TextView row = new TextView(this);
				row.setText(app.getString("name"));
				Bitmap bitmap = LoaderImpl.getInstance().getBitmapFromMemory(icon);
				if (bitmap != null) {
					// The icon is drawn to the left of the name.
					row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
				} else if (!LoaderImpl.getInstance().isDownLoading(icon) && requested.add(icon)) {
					// each icon is asked for once here: a failed load broadcasts too
					new BitmapLoadThread(icon, getApplicationContext()).start();
				}
				list.addView(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
