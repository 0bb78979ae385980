package com.first.screen.application;

import android.app.Application;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.first.screen.entity.RecommendApp;
import com.first.screen.themefunction.ResFactory;
import com.first.screen.util.Constant;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets up the settings store, the theme resource factory and the recommended-app lists once per
 * process.
 */
public class MyApplication extends Application {

	private static final String TAG = MyApplication.class.getSimpleName();

	/** Handlers by owner class name, for messages from the service. */
	public static final Map<String, SoftReference<Handler>> mHandlers = new HashMap<String, SoftReference<Handler>>();

	private static MyApplication mInstance = null;

	/** Every app in the stored list. */
	private static List<RecommendApp> mOriginalRecommendApps = new ArrayList<RecommendApp>();
	/** The stored apps not installed yet. */
	private static List<RecommendApp> mRecommendApps = new ArrayList<RecommendApp>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		StorageUtil.initDB(this);
		ResFactory.getInstance().initilize(this);
		loadRecommendApps();
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Reads the JSON array of apps stored under Constant.PREF_KEY_APP_LIST.
	 */
	private void loadRecommendApps() {
		mOriginalRecommendApps = new ArrayList<RecommendApp>();
		mRecommendApps = new ArrayList<RecommendApp>();
		String json = PreferenceManager.getDefaultSharedPreferences(this).getString(Constant.PREF_KEY_APP_LIST, null);
		if (json == null || json.equals(""))
			return;
		try {
			JSONArray apps = new JSONArray(json);
			for (int i = 0; i < apps.length(); i++) {
				RecommendApp app = new RecommendApp(apps.getJSONObject(i));
				mOriginalRecommendApps.add(app);
				if (!Util.hasPackage(this, app.getAppPackageName()))
					mRecommendApps.add(app);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "bad app list: " + e);
		}
	}

	public static List<RecommendApp> getRecommendApps() {
		return mRecommendApps;
	}

	public static List<RecommendApp> getOriginalRecommendApps() {
		return mOriginalRecommendApps;
	}

	public static void removeRecommendApps(RecommendApp app) {
		mRecommendApps.remove(app);
	}
}
