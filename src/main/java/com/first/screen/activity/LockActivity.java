/*
 * Locks the screen at once through DevicePolicyManager.lockNow, first asking the user to grant
 * device admin to LockReceiver when it isn't active. onCreate either opens the system
 * admin-activation screen for a result, or locks and finishes. onActivityResult locks only when
 * activation returned RESULT_OK and finishes in every case. The manager and the active flag are
 * static, so they are cached by isLockActive and shared across instances. onDestroy drops the
 * manager. Each resume and pause is forwarded to RiseSdk.
 */
package com.first.screen.activity;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.first.screen.receiver.LockReceiver;
import com.first.screen.util.LogUtil;
import com.risesdk.main.RiseSdk;

@SuppressLint("NewApi")
public class LockActivity extends FragmentActivity {
	private static final String TAG = LockActivity.class.getSimpleName();
	private static final int REQUEST_CODE_ENABLE_ADMIN = 1;/* 响应激活窗口返回值 */

	/* 设备管理器对象 */
	private static DevicePolicyManager mDevicePolicyManager = null;
	/* 设备管理器是否激活 */
	private static boolean isActive = false;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// isLockActive also fills mDevicePolicyManager, which the lockNow branch below relies on.
		if (!isLockActive(LockActivity.this)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			ComponentName componentName = new ComponentName(LockActivity.this, LockReceiver.class);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
			startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);
		} else {
			if (mDevicePolicyManager != null) {
				mDevicePolicyManager.lockNow();
			}
			finish();
		}
	}

	/**
	 * 获取设备管理器是否激活
	 * @param context
	 * @return
	 */
	public static boolean isLockActive(Context context) {
		if (context == null) {
			return false;
		}

		// Admin state is read only while the manager is null. Once it is cached, the stored
		// isActive is returned unchanged, so a later grant or revoke is seen only after onDestroy
		// resets the manager.
		if (mDevicePolicyManager == null) {
			// 谷歌文档中的Device Policy Manager
			// Associated with APIs like lockNow().
			mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName mComponentName = new ComponentName(context, LockReceiver.class);
			isActive = mDevicePolicyManager.isAdminActive(mComponentName);
		}

		return isActive;
	}

	@Override
	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// Clearing the static manager makes the next isLockActive call fetch the service and read
		// the admin state again.
		if (mDevicePolicyManager != null) {
			mDevicePolicyManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_ENABLE_ADMIN:
			// If the user declines, nothing is locked. On approval the manager cached during
			// onCreate is used for lockNow, while isActive keeps its earlier value until the
			// manager is reset.
			if (resultCode == RESULT_OK) {
				if (mDevicePolicyManager != null) {
					mDevicePolicyManager.lockNow();
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
}
