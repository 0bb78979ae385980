package com.first.screen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one settings store: the default SharedPreferences, shared with the preference screen
 * and ScreenService's listener. putDB only buffers in one open editor; saveDB commits it. getDB
 * reads committed values.
 */
public class StorageUtil {

	private static SharedPreferences mPrefs = null;
	private static SharedPreferences.Editor mEditor = null;

	/**
	 * Binds the store. Calls with the same store keep the open editor and what it buffers.
	 */
	public static void initDB(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != mPrefs) {
			mPrefs = prefs;
			mEditor = prefs.edit();
		}
	}

	public static boolean getDB(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public static int getDB(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public static String getDB(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public static void putDB(String key, boolean value) {
		mEditor.putBoolean(key, value);
	}

	public static void putDB(String key, int value) {
		mEditor.putInt(key, value);
	}

	public static void putDB(String key, String value) {
		mEditor.putString(key, value);
	}

	public static boolean saveDB() {
		return mEditor.commit();
	}
}
