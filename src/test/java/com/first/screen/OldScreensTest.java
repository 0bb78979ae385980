/*
 * Tests the older activity-based screens, each built by Robolectric from its own intent. They
 * cover the start screen, the main screen with its drawer, boost, tools and brightness, the
 * preference settings, the two password entry activities and the device-admin lock. Most steps
 * click views and then read what the activity produced: started activities, service intents taken
 * in order by sent(), toasts, and stored preference or StorageUtil values. Only the main-screen
 * test makes an AppHarness and delivers intents to ScreenService; the others just check the
 * intents that were queued.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static com.first.screen.service.ScreenService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.first.screen.activity.EnterPasswordActivity;
import com.first.screen.activity.LSEnterPasswordActivity;
import com.first.screen.activity.LockActivity;
import com.first.screen.activity.MainActivity;
import com.first.screen.activity.SettingActivity;
import com.first.screen.activity.StartActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.receiver.LockReceiver;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.WallPaperHelper;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The old screens, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldScreensTest {

	/**
	 * The default preferences, where the SettingActivity keys are read and written.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static String started(Activity a) {
		// Consumes the next activity the given activity started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** The next service intent sent: the action, for ScreenService by name. */
	private static Intent sent(String action) {
		// Consumes from the app's service queue, so calls must follow the order the intents were
		// sent. Passing null matches an intent with no action.
		Intent i = shadowOf(app()).getNextStartedService();
		assertEquals(action, i.getAction());
		assertEquals(ScreenService.class.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void assertToast(int resId) {
		assertEquals(app().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	/** Types the text into the password field and taps the confirm button. */
	private static void type(Activity a, String text) {
		// EnterPasswordActivity uses the password_text and password_confirm views; any other
		// activity passed here uses the inputpassword views.
		boolean old = a instanceof EnterPasswordActivity;
		((EditText) a.findViewById(old ? R.id.password_text : R.id.inputpassword_edit)).setText(text);
		a.findViewById(old ? R.id.password_confirm : R.id.inputpassword_submit).performClick();
	}

	/** A finger drawn over the screen from fromY to toY, in the coordinates of the view. */
	private static void swipe(Activity a, View over, float fromY, float toY) {
		int[] at = new int[2];
		// Adding the view's window position turns view coordinates into window ones, with x 10 px
		// in. DOWN and UP are sent 100 ms apart with no MOVE, then 1 s of looper time lets the
		// drawer settle.
		over.getLocationInWindow(at);
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, at[0] + 10, at[1] + toY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Taps the row of the preference screen that holds the key. */
	private static void tap(SettingActivity s, String key) {
		// Clicks each row of the flattened root adapter whose preference key matches, by its
		// position. Idling then lets the results post.
		ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) {
				s.getListView().performItemClick(null, i, i);
			}
		}
		AppHarness.idle();
	}

	@Test
	public void startScreenEnablesLockOrOpensSettings() {
		// The lock is disabled first, so the button's effect of enabling it can be seen.
		prefs().edit().putBoolean(SettingActivity.KEY_LOCKSCREEN_ENABLE, false).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ImageView wall = (ImageView) ((ViewGroup) start.findViewById(R.id.bg)).getChildAt(0);
		// The start screen's wallpaper must be the same pixels as the default wallpaper.
		assertTrue(((BitmapDrawable) wall.getDrawable()).getBitmap().sameAs(WallPaperHelper.getDefaultWallPaper(start)));

		start.findViewById(R.id.btn_set_wallpaper).performClick();
		assertEquals(SettingActivity.class.getName(), started(start));
		start.findViewById(R.id.btn_screen_lock).performClick();
		assertTrue(prefs().getBoolean(SettingActivity.KEY_LOCKSCREEN_ENABLE, false));
		assertEquals(MainActivity.class.getName(), started(start));
		assertTrue(start.isFinishing());
		// The start screen queues two service intents, in this order: one with no action, then
		// ACTION_REGISTER_SCREEN_RECEIVER.
		sent(null);
		sent(ACTION_REGISTER_SCREEN_RECEIVER);
	}

	@Test
	public void mainScreenDrawerWallpaperBoostToolsAndBrightness() throws Exception {
		AppHarness harness = new AppHarness();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		harness.deliverServices();
		SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.slidingdrawer);
		View top = main.findViewById(R.id.maincontent);
		// An upward swipe from 300 to 150 opens the drawer and vibrates 50 ms, and a swipe from
		// 110 down to 300 closes it. The same downward swipe on the closed drawer queues the
		// wallpaper download request.
		swipe(main, top, 300, 150);
		assertTrue("a swipe up opens the drawer", drawer.isOpened());
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		swipe(main, top, 110, 300);
		assertFalse("a swipe down closes it", drawer.isOpened());
		swipe(main, top, 110, 300);
		Intent ask = sent(ACTION_DOWNLOAD_SCREEN_WALLPAPER);
		Handler frame = MyApplication.mHandlers.get(MainFrameFragment.class.getName()).get();
		// Calling onStartCommand directly runs the consumed intent; the service then posts message
		// 8 to the handler that MainFrameFragment registered in MyApplication.mHandlers.
		harness.service().onStartCommand(ask, 0, 1);
		assertTrue("the service asks MainFrameFragment's handler", frame.hasMessages(8));
		AppHarness.idle();
		// Message 8 with args 30 and 120 must set the download bar to 25, which is 30/120 as a
		// percentage.
		frame.sendMessage(frame.obtainMessage(8, 30, 120));
		AppHarness.idle();
		assertEquals(25, ((ProgressBar) main.findViewById(R.id.download_progress)).getProgress());

		main.findViewById(R.id.layout_laughing_rocket).performClick();
		TextView percent = (TextView) main.findViewById(R.id.pro);
		// The boost runs in real time, so this polls up to 50 rounds of 100 ms for the 80% result.
		for (int i = 0; i < 50 && !"80%".equals(percent.getText().toString()); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertEquals("the boost ends at 80%", "80%", percent.getText().toString());
		assertTrue(drawer.isOpened());
		assertEquals(View.GONE, main.findViewById(R.id.layout_laughing_rocket).getVisibility());
		// Two more seconds of looper time let the boost result dialog appear.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog boost = ShadowDialog.getLatestDialog();
		assertTrue(boost.isShowing() && boost.findViewById(R.id.text_description) != null);

		// Each button queues its own ScreenService action. sent checks and consumes them in order,
		// leaving the queue empty for the next part.
		int[] tools = {R.id.tool_flashlight, R.id.tool_clock, R.id.tool_caculator, R.id.tool_camera, R.id.call,
				R.id.layout_wifi, R.id.layout_network, R.id.layout_bluetooth, R.id.layout_gps, R.id.layout_rotation};
		String[] actions = {ACTION_FLASHLIGHT_TOGGLE, ACTION_CLOCK_SETTING, ACTION_CACULATOR, ACTION_CAMERA, ACTION_DIAL,
				ACTION_WIFI_TOGGLE, ACTION_NETWORK_TOGGLE, ACTION_BLUETOOTH_TOGGLE, ACTION_GPS_TOGGLE, ACTION_ROTATION_TOGGLE};
		for (int i = 0; i < tools.length; i++) {
			main.findViewById(tools[i]).performClick();
			sent(actions[i]);
		}
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		boolean wifiOn = wifi.isWifiEnabled();
		// Only these two clicks are delivered. They flip Wi-Fi and move rotation from the
		// harness's 0 to "1".
		main.findViewById(R.id.layout_wifi).performClick();
		main.findViewById(R.id.layout_rotation).performClick();
		harness.deliverServices();
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		assertEquals("1", Settings.System.getString(main.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With location on and the network provider enabled, a PROVIDERS_CHANGED broadcast must
		// set the GPS icon to its on drawable.
		shadowOf(location).setLocationEnabled(true);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		main.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
		AppHarness.idle();
		assertEquals(R.drawable.ls_shortcut_gps_on, shadowOf(main.findViewById(R.id.shortcut_gps).getBackground()).getCreatedFromResId());

		SeekBar bar = (SeekBar) main.findViewById(R.id.seekbar_brightness);
		// The bar starts at the harness brightness of 128. Setting 51 gives a window brightness of
		// 51/255 = 0.2.
		assertEquals(128, bar.getProgress());
		bar.setProgress(51);
		assertEquals(0.2f, main.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void settingsStoreLockSwitchPasswordHomeAndUninstall() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AppHarness.idle();
		// The lock switch starts checked, and a tap stores false.
		assertTrue(((CheckBoxPreference) s.findPreference(SettingActivity.KEY_LOCKSCREEN_ENABLE)).isChecked());
		tap(s, SettingActivity.KEY_LOCKSCREEN_ENABLE);
		assertFalse(prefs().getBoolean(SettingActivity.KEY_LOCKSCREEN_ENABLE, true));

		CheckBoxPreference password = (CheckBoxPreference) s.findPreference(SettingActivity.KEY_PASSWORD_ENABLE);
		// Type 2 sets a password, entered twice; type 1 clears it with one entry. Each round's
		// result is passed back to the settings, leaving the box checked with "1234" stored after
		// type 2, and unchecked with no value after type 1.
		for (int type = 2; type > 0; type--) {
			tap(s, SettingActivity.KEY_PASSWORD_ENABLE);
			ShadowActivity.IntentForResult ask = shadowOf(s).getNextStartedActivityForResult();
			assertEquals(EnterPasswordActivity.class.getName(), ask.intent.getComponent().getClassName());
			assertEquals(type, ask.intent.getIntExtra(EnterPasswordActivity.TYPE, 0));
			EnterPasswordActivity enter = Robolectric.buildActivity(EnterPasswordActivity.class, ask.intent).setup().get();
			for (int i = type; i > 0; i--) {
				type(enter, "1234");
			}
			shadowOf(s).receiveResult(ask.intent, shadowOf(enter).getResultCode(), shadowOf(enter).getResultIntent());
			assertEquals(type == 2, password.isChecked());
			assertEquals(type == 2 ? "1234" : null, prefs().getString(SettingActivity.KEY_PASSWORD_INPUT, null));
		}

		// Clear-default opens the app details for this package. Set-as-default then only shows a
		// toast asking to clear the default first.
		tap(s, SettingActivity.KEY_CLEAR_DEFAULT_HOME);
		Intent details = shadowOf(s).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:" + s.getPackageName(), details.getDataString());
		tap(s, SettingActivity.KEY_SET_SELF_AS_DEFAULT);
		assertToast(R.string.please_clear_default_first);

		// The admin is made active first, so the check shows that uninstalling removes it before
		// starting ACTION_DELETE.
		DevicePolicyManager dpm = (DevicePolicyManager) s.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(s, LockReceiver.class);
		shadowOf(dpm).setActiveAdmin(admin);
		tap(s, SettingActivity.KEY_UNINSTALL);
		assertFalse(dpm.isAdminActive(admin));
		Intent uninstall = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + s.getPackageName(), uninstall.getDataString());
	}

	@Test
	public void enterPasswordRefusesShortDifferentOrWrong() {
		// For a new password (type 2) the confirm button starts disabled. Three digits are
		// refused, four move on to the confirm step, and a different second entry is refused
		// without finishing.
		EnterPasswordActivity e = Robolectric.buildActivity(EnterPasswordActivity.class,
				new Intent().putExtra(EnterPasswordActivity.TYPE, 2)).setup().get();
		assertFalse(e.findViewById(R.id.password_confirm).isEnabled());
		type(e, "123");
		assertToast(R.string.input_at_least_four_numbers);
		type(e, "1234");
		assertEquals(e.getString(R.string.confirm_password),
				((TextView) e.findViewById(R.id.password_input_hint)).getText().toString());
		type(e, "4321");
		assertToast(R.string.input_different_from_past);
		assertFalse(e.isFinishing());

		// Type 1 checks the entry against the stored "1234", so "0000" is refused.
		prefs().edit().putString(SettingActivity.KEY_PASSWORD_INPUT, "1234").commit();
		e = Robolectric.buildActivity(EnterPasswordActivity.class, new Intent().putExtra(EnterPasswordActivity.TYPE, 1)).setup().get();
		type(e, "0000");
		assertToast(R.string.password_incorrect);
		assertFalse(e.isFinishing());
	}

	@Test
	public void lockAsksForDeviceAdminOrLocksNow() {
		// LockActivity keeps the admin state in statics until one is destroyed; a test before
		// this one in the same class loader may have left them set.
		Robolectric.buildActivity(LockActivity.class).create().destroy();
		// With no active admin, the activity asks for ACTION_ADD_DEVICE_ADMIN for LockReceiver and
		// stays open. An OK result with the admin active locks the keyguard and finishes.
		ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
		ShadowActivity.IntentForResult ask = shadowOf(lock.get()).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
		ComponentName admin = new ComponentName(app(), LockReceiver.class);
		assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse("waits for the answer", lock.get().isFinishing());
		shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(lock.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
		assertTrue("locked once granted", keyguard.isKeyguardLocked());
		assertTrue(lock.get().isFinishing());
		lock.destroy();
		shadowOf(keyguard).setKeyguardLocked(false);

		// The keyguard was reset, and the admin is still active, so a new LockActivity locks at
		// once.
		lock = Robolectric.buildActivity(LockActivity.class).setup();
		assertTrue("the screen is locked at once", keyguard.isKeyguardLocked());
		lock.destroy();
	}

	@Test
	public void lockScreenPasswordSetConfirmedThenCheckedAndCleared() {
		// HASPASSWORD 2 runs the set-and-confirm flow. A matching second entry saves "1234" and
		// turns the check on in StorageUtil.
		LSEnterPasswordActivity ls = Robolectric.buildActivity(LSEnterPasswordActivity.class,
				new Intent().putExtra(LSEnterPasswordActivity.HASPASSWORD, 2)).setup().get();
		TextView title = (TextView) ls.findViewById(R.id.password_input_notice);
		type(ls, "12");
		assertToast(R.string.input_at_least_four_numbers);
		type(ls, "1234");
		assertEquals(ls.getString(R.string.confirm_password), title.getText().toString());
		type(ls, "1235");
		assertToast(R.string.input_different_from_past);
		type(ls, "1234");
		assertTrue(ls.isFinishing());
		assertEquals("1234", StorageUtil.getDB("password", ""));
		assertTrue(StorageUtil.getDB("setting_passwordcheck", false));

		// HASPASSWORD 1 checks the saved password. A wrong entry keeps the check on; the right one
		// finishes and turns it off.
		ls = Robolectric.buildActivity(LSEnterPasswordActivity.class,
				new Intent().putExtra(LSEnterPasswordActivity.HASPASSWORD, 1)).setup().get();
		type(ls, "0000");
		assertToast(R.string.password_incorrect);
		assertTrue(StorageUtil.getDB("setting_passwordcheck", false));
		type(ls, "1234");
		assertTrue(ls.isFinishing());
		assertFalse(StorageUtil.getDB("setting_passwordcheck", true));
	}
}
