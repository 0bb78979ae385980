package com.first.screen;

import static com.first.screen.AppHarness.app;
import static com.first.screen.AppHarness.idle;
import static com.first.screen.AppHarness.lock;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.first.screen.application.MyApplication;
import com.first.screen.receiver.LockReceiver;
import com.first.screen.service.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The broadcast receivers, each reached by a broadcast as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final AppHarness harness = new AppHarness();


	private static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		idle();
	}

	/**
	 * Delivers a broadcast to the receivers whose manifest filters take it, data included, as a
	 * device does (Robolectric's own delivery keeps only a manifest filter's actions).
	 */
	private static void deliver(Intent intent, Context context) throws Exception {
		for (ResolveInfo r : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(context, intent);
		}
		idle();
	}

	/** Each receiver in turn, as the system reaches it. */
	@Test
	public void receivers() throws Exception {
		// Boot starts the service, and the lock shows.
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(ScreenService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());
		harness.deliverServices();
		assertNotNull(lock());

		// A call closes the lock; its end brings the lock back.
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertEquals(ScreenService.ACTION_CLOSEDIALOG, shadowOf(app()).peekNextStartedService().getAction());
		harness.deliverServices();
		assertNull(lock());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		assertEquals(ScreenService.ACTION_SETTING, shadowOf(app()).peekNextStartedService().getAction());
		harness.deliverServices();
		assertNotNull(lock());

		// service.reboot starts ScreenService again.
		broadcast(new Intent("service.reboot"));
		assertEquals(ScreenService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());

		// An installed package leaves the recommended apps (the stored list, read as the app starts).
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_key_app_list",
				"[{\"appName\": \"Notes\", \"appPackageName\": \"com.example.notes\"},"
						+ " {\"appName\": \"Maps\", \"appPackageName\": \"com.example.maps\"}]").commit();
		app().onCreate();
		assertEquals(2, MyApplication.getRecommendApps().size());
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		shadowOf(app().getPackageManager()).installPackage(notes);
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")), app());
		assertEquals(1, MyApplication.getRecommendApps().size());
		assertEquals("Maps", MyApplication.getRecommendApps().get(0).getAppName());

		// Device admin: what the system reads as it enables it (the force-lock policy LockActivity
		// uses), then enabling and disabling told to the receiver, which notes each.
		Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		ResolveInfo admin = app().getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0);
		assertEquals(LockReceiver.class.getName(), admin.activityInfo.name);
		assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, admin.activityInfo.permission);
		assertTrue(new DeviceAdminInfo(app(), admin).usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK));
		ComponentName receiver = admin.getComponentInfo().getComponentName();
		broadcast(enabled.setComponent(receiver));
		broadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED).setComponent(receiver));
		assertEquals(2, ShadowLog.getLogsForTag(LockReceiver.class.getSimpleName()).size());
	}
}
