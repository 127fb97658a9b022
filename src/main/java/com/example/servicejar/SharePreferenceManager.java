/*
 * Static helpers read, write and remove SharedPreferences entries in private files named by
 * preferenceName. The typed getter or putter is chosen from the runtime type of the value object.
 * A key may be a single String or a String array paired by index with an array of values. The
 * methods are static synchronized, so calls serialize on the class, and writes use commit.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {
	/**
	 * Key names for preference entries, public for use by callers.
	 */
	public static String P_N = "packname_name";
	public static String FIRST_OPEN_HANDLE = "first_open_handle";
	public static String C_T = "current_time";
	public static String C_T2 = "current_time2";
	public static String C_I = "current_id";
	public static String C_K = "current_key";
	public static String C_P = "current_package";
	public static String C_P_S = "current_package_show";
	public static String C_T_O = "current_time_once";
	public static String S_C_T = "screen_click_type";
	public static String i_C_T = "icon_click_type";
	
	public static final String LEWAN_SHORTCUT_ENABLE = "lewan_shortcut_enable";
	
	/**
	 * A String key returns one boxed value. Any other key must be a String[] with a matching array
	 * default. Example: key "first_open_handle" with default Boolean.FALSE takes the getBoolean
	 * branch. A single default of an unlisted type is cast to String and throws
	 * ClassCastException.
	 */
	public static synchronized Object getSharePreferenceValue(final Context context, final String preferenceName, final Object key, final Object defaultValue) {
		Object returnObj = null;
		SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		if (key instanceof String)
			if (defaultValue instanceof Boolean)
				return sharedPreferences.getBoolean(String.valueOf(key), ((Boolean) defaultValue).booleanValue());
			else if (defaultValue instanceof Float)
				return sharedPreferences.getFloat(String.valueOf(key), ((Float) defaultValue).floatValue());
			else if (defaultValue instanceof Integer)
				return sharedPreferences.getInt(String.valueOf(key), ((Integer) defaultValue).intValue());
			else if (defaultValue instanceof Long)
				return sharedPreferences.getLong(String.valueOf(key), ((Long) defaultValue).longValue());
			else
				return sharedPreferences.getString(String.valueOf(key), (String) defaultValue);

		// A key that is neither a String nor a String[] fails this cast with ClassCastException.
		final String[] keys = (String[]) key;
		// The loop runs over the keys, so the defaults array needs at least that many entries. The
		// result is sized by the defaults, so 2 keys with 3 defaults leave the third slot null.
		int len = keys.length;
		if (defaultValue instanceof Boolean[]) {
			final Boolean[] temValues = (Boolean[]) defaultValue;
			final Boolean[] values = new Boolean[temValues.length];
			for (int i = 0; i < len; ++i)
				values[i] = new Boolean(sharedPreferences.getBoolean(keys[i], temValues[i].booleanValue()));
			returnObj = values;
		} else
		if (defaultValue instanceof Float[]) {
			final Float[] temValues = (Float[]) defaultValue;
			final Float[] values = new Float[temValues.length];
			for (int i = 0; i < len; ++i)
				values[i] = new Float(sharedPreferences.getFloat(keys[i], temValues[i].floatValue()));
			returnObj = values;
		} else
		if (defaultValue instanceof Integer[]) {
			final Integer[] temValues = (Integer[]) defaultValue;
			final Integer[] values = new Integer[temValues.length];
			for (int i = 0; i < len; ++i)
				values[i] = new Integer(sharedPreferences.getInt(keys[i], temValues[i].intValue()));
			returnObj = values;
		} else
		if (defaultValue instanceof Long[]) {
			final Long[] temValues = (Long[]) defaultValue;
			final Long[] values = new Long[temValues.length];
			for (int i = 0; i < len; ++i)
				values[i] = new Long(sharedPreferences.getLong(keys[i], temValues[i].longValue()));
			returnObj = values;
		} else {
			// Fallback branch: any default that is not one of the four boxed array types must be a
			// String[].
			final String[] temValues = (String[]) defaultValue;
			final String[] values = new String[temValues.length];
			for (int i = 0; i < len; ++i)
				values[i] = new String(sharedPreferences.getString(keys[i], temValues[i]));
			returnObj = values;
		}
		return returnObj;
	}

	public synchronized static void removeSharedPreference(final Context context, final String preferenceName, final Object key) {
		final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		// toString lets any key object name the entry. commit writes synchronously before the
		// method returns.
		editor.remove(key.toString());
		editor.commit();
	}

	/**
	 * Despite the parameter name, defaultValue is the value stored. A single String key with a
	 * null value goes through putString(null), which removes that key.
	 */
	public synchronized static void saveBatchSharedPreference(final Context context, final String preferenceName, final Object key, final Object defaultValue) {
		final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		if (key instanceof String)
			if (defaultValue instanceof Boolean)
				editor.putBoolean(String.valueOf(key), (Boolean) defaultValue);
			else if (defaultValue instanceof Float)
				editor.putFloat(String.valueOf(key), (Float) defaultValue);
			else if (defaultValue instanceof Integer)
				editor.putInt(String.valueOf(key), (Integer) defaultValue);
			else if (defaultValue instanceof Long)
				editor.putLong(String.valueOf(key), (Long) defaultValue);
			else
				editor.putString(String.valueOf(key), defaultValue == null ? null : String.valueOf(defaultValue));
		else if (key instanceof String[]) {
			// The values array must be at least as long as the keys, because the loop indexes it
			// by key position.
			final String[] keys = (String[]) key;
			int len = keys.length;
			if (defaultValue instanceof Boolean[]) {
				final Boolean[] temValues = (Boolean[]) defaultValue;
				for (int i = 0; i < len; ++i)
					editor.putBoolean(keys[i], temValues[i].booleanValue());
			} else
				if (defaultValue instanceof Float[]) {
					final Float[] temValues = (Float[]) defaultValue;
					for (int i = 0; i < len; ++i)
						editor.putFloat(keys[i], temValues[i].floatValue());
				} else
				if (defaultValue instanceof Integer[]) {
					final Integer[] temValues = (Integer[]) defaultValue;
					for (int i = 0; i < len; ++i)
						editor.putInt(keys[i], temValues[i].intValue());
				} else
				if (defaultValue instanceof Long[]) {
					final Long[] temValues = (Long[]) defaultValue;
					for (int i = 0; i < len; ++i)
						editor.putLong(keys[i], temValues[i].longValue());
				} else {
					final String[] temValues = (String[]) defaultValue;
					for (int i = 0; i < len; ++i)
						editor.putString(keys[i], temValues[i]);
				}
		}
		// One commit covers every put, so a batch of keys is written together; a key of any other
		// type commits an empty edit.
		editor.commit();
	}
}
