/*
 * Uses the application instance as context, so callers need no activity; that instance is null
 * until MyApplication.onCreate runs.
 */
package com.first.screen.util;

import android.widget.Toast;

import com.first.screen.application.MyApplication;

/**
 * Toasts shown with the application's context.
 */
public class ToastUtil {

	public static void showToastForShortDuration(int resId) {
		Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}
}
