/*
 * Keeps the app's recommended-app list in step with package installs and removals. On a fresh
 * install, the package name is taken from the intent's data URI, and the first matching entry is
 * removed from the list held by MyApplication. On removal, the original recommended list is
 * searched and a match is only logged.
 */
package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.first.screen.application.MyApplication;
import com.first.screen.entity.RecommendApp;
import com.first.screen.util.LogUtil;

public class ApkInstallAboutReceiver extends BroadcastReceiver {

	private static final String TAG = ApkInstallAboutReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The extra defaults to false, so an install without it counts as new; a reinstall
			// over an existing package leaves the list unchanged.
			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (!isReplacing) {
				// The data string has the form "package:<name>", so "package:com.example.app"
				// becomes "com.example.app" once the 8-character prefix is dropped.
				String packageName = intent.getDataString().substring("package:".length());
				for (final RecommendApp ra : MyApplication.getRecommendApps()) {
					if (ra.getAppPackageName().equals(packageName)) {
						LogUtil.i(TAG, "\u951f\u65a4\u62f7\u88c5\u951f\u65a4\u62f7:" + ra.getAppName()
								+ ",\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u659c\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u77a5\u951f\ufffd");
						// 移除
						MyApplication.removeRecommendApps(ra);
						// Stops at the first match, so one install removes at most one entry even
						// if the list holds duplicates.
						break;
					}
				}
			}
		} else if (intent.getAction().equals(
				Intent.ACTION_PACKAGE_REMOVED)) {

			String packageName = intent.getDataString()
					.substring("package:".length());
			LogUtil.i(TAG, "\u5378\u951f\u65a4\u62f7\u951f\u65a4\u62f7:" + packageName
					+ "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u4fa5\u7b79\u62f7\u951f\u65a4\u62f7");
			// This branch reads the original list rather than the working one and changes nothing
			// in either, so a removed package does not return to the recommendations here.
			for (final RecommendApp ra : MyApplication
					.getOriginalRecommendApps()) {
				if (ra.getAppPackageName().equals(packageName)) {
					LogUtil.i(TAG, "\u5378\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7\u951f\u53eb\u7889\u62f7:"
							+ ra.getAppName()
							+ ",\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5237\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7");
					break;
				}
			}

		}

	}

}
