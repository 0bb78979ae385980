/*
 * Stand-in for an outside ad, analytics and remote-config SDK. It shows no ads, logs the events it
 * is given, and reads its remote config from the JSON file named by the system property
 * "risesdk.config" (read on every call); with none set, or no such file, it answers with the
 * callers' defaults.
 */
package com.risesdk.main;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.risesdk.utils.CommonUtil;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiseSdk {
	private static final String TAG = "RiseSdk";
	/** System property naming the remote-config JSON file. */
	public static final String CONFIG_PROPERTY = "risesdk.config";
	private static RiseSdk sInstance;
	private Context mContext;

	public static synchronized RiseSdk Instance() {
		if (sInstance == null) {
			sInstance = new RiseSdk();
		}
		return sInstance;
	}

	/** Keeps the application context for boost(). */
	public void onCreate(Context context) {
		mContext = context.getApplicationContext();
	}

	public void onResume(Activity activity) {
		Log.d(TAG, "resumed " + activity.getClass().getSimpleName());
	}

	public void onPause() {
		Log.d(TAG, "paused");
	}

	public void onDestroy() {
		Log.d(TAG, "destroyed");
	}

	/** Shows no banner; the stand-in only logs the request. */
	public void showBanner(String tag, Object option) {
		Log.d(TAG, "banner " + tag + " not shown (stand-in)");
	}

	/** Shows no ad; the stand-in only logs the request. */
	public void showAd(String tag) {
		showAd(tag, null);
	}

	public void showAd(String tag, Object listener) {
		Log.d(TAG, "ad " + tag + " not shown (stand-in)");
	}

	public void trackEvent(String category, String action, String label, long value) {
		Log.i(TAG, "event " + category + " / " + action + " / " + label + " / " + value);
	}

	/** The whole remote config; empty when there is none. */
	public JSONObject getExtraData() {
		String path = System.getProperty(CONFIG_PROPERTY);
		if (path != null) {
			try {
				return new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
			} catch (Exception e) {
				Log.e(TAG, "config " + path + " unreadable: " + e);
			}
		}
		return new JSONObject();
	}

	/** The config's array under key, else def. */
	public JSONArray getExtraArr(String key, JSONArray def) {
		JSONArray arr = getExtraData().optJSONArray(key);
		return arr == null ? def : arr;
	}

	/** Ends background processes through CommonUtil with the context given to onCreate. */
	public void boost() {
		CommonUtil.boost(mContext);
	}
}
