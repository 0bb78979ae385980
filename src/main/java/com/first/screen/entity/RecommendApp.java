package com.first.screen.entity;

import org.json.JSONObject;

/**
 * One recommended app: its name and package, read from a JSON object
 * {"appName": "...", "appPackageName": "..."}.
 */
public class RecommendApp {

	private String mAppName;
	private String mAppPackageName;

	public RecommendApp(JSONObject json) {
		mAppName = json.optString("appName");
		mAppPackageName = json.optString("appPackageName");
	}

	public String getAppName() {
		return mAppName;
	}

	public String getAppPackageName() {
		return mAppPackageName;
	}
}
