/*
 * Device-admin receiver whose enable and disable callbacks each write one log line and then hand
 * on to the DeviceAdminReceiver defaults.
 */
package com.first.screen.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.first.screen.util.LogUtil;

public class LockReceiver extends DeviceAdminReceiver {

	private static final String TAG = LockReceiver.class.getSimpleName();

	@Override
	public void onDisabled(Context context, Intent intent) {
		LogUtil.i(TAG, "\u951f\u622a\u618b\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		// The log line is written before the default handling runs, so it appears even if the
		// default handling does nothing more.
		super.onDisabled(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		LogUtil.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		super.onEnabled(context, intent);
	}

}
