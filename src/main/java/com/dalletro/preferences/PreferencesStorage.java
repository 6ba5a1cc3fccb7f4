/*
 * Wraps the app's default SharedPreferences in static helpers that read and write boolean, string
 * and int values by key. Each helper fetches the shared instance on first use, so the Context
 * passed to the earliest call opens it and every later call reuses it.
 */
package com.dalletro.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 存储类
 */
public class PreferencesStorage {
	/**
	 * Shared by all helpers; stays null until the first helper call runs init.
	 */
	private static SharedPreferences sharedPreferences;
	
	private static void init(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	public static void setSharedPrefereBooleanData(Context context,String key, boolean value) {
		if (sharedPreferences == null) {
			 init(context);
		}
		// commit() writes synchronously, so the value is stored when this returns.
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	public static Boolean getSharedPrefereBooleanData(Context context,String key) {
		if (sharedPreferences == null) {
			 init(context);
		}
		// An absent key gives false here; the string and int getters fall back to their own
		// defaults the same way.
		return sharedPreferences.getBoolean(key, false);
	}
	
	public static void setSharedPrefereStringData(Context context,String key, String value) {
		if (sharedPreferences == null) {
			 init(context);
		}
		sharedPreferences.edit().putString(key, value).commit();
	}
	
	public static String getSharedPrefereStringData(Context context,String key) {
		if (sharedPreferences == null) {
			 init(context);
		}
		return sharedPreferences.getString(key, "");
	}
	
	public static void setSharedIntData(Context context,String key, int value) {
		if (sharedPreferences == null) {
			 init(context);
		}
		sharedPreferences.edit().putInt(key, value).commit();
	}
	
	public static int getSharedIntData(Context context,String key) {
		if (sharedPreferences == null) {
			 init(context);
		}
		return sharedPreferences.getInt(key, 0);
	}
}
