/*
 * Reacts to system broadcasts on behalf of ScreenService. A ringing or answered call sends
 * ACTION_CLOSEDIALOG, and a return to idle sends ACTION_SETTING and clears the shared static flag
 * isLockScreenShowingBeforeIncomingCall. User-present and connectivity broadcasts are only logged,
 * and boot completion does nothing here.
 */
package com.first.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.first.screen.service.ScreenService;
import com.first.screen.util.LogUtil;

public class GeneralReceiver extends BroadcastReceiver {

	/**
	 * Static, so every receiver instance and any other class see the same value; this receiver
	 * only ever clears it, on CALL_STATE_IDLE.
	 */
	public static boolean isLockScreenShowingBeforeIncomingCall = false;
	private static final String TAG = GeneralReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			LogUtil.i(TAG, "ACTION_USER_PRESENT");
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

		} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state is read from TelephonyManager when the broadcast arrives, not from
			// the intent's extras.
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					LogUtil.i(TAG, "CALL_STATE_RINGING");
					// 电话中，结束Dialog
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG));
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					LogUtil.i(TAG, "CALL_STATE_OFFHOOK");
					// 电话中，结束Dialog
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG));
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					LogUtil.i(TAG, "CALL_STATE_IDLE");
					// 通话结束
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_SETTING));
					// 重置来电前的锁屏状态标记
					if (isLockScreenShowingBeforeIncomingCall) {
						isLockScreenShowingBeforeIncomingCall = false;
						// Both the return and the break end onReceive, so clearing the flag is the
						// only extra effect of this path.
						return;
					}
					break;
			}

		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			LogUtil.i(TAG, "CONNECTIVITY_ACTION");

			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, for example with Wi-Fi
			// off and no mobile data; then only the action name has been logged.
			if (mNetworkInfo != null) {
				LogUtil.i(TAG, "activeNetworkInfo type:" + mNetworkInfo.getTypeName());
			}
		}
	}
}
