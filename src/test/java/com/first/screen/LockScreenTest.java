/*
 * Tests the lock screen through the real ScreenService. Each test makes a fresh AppHarness and
 * creates the service, then sends service actions or fires screen-off broadcasts. It works the
 * dialogs' views with clicks, touch drags and keys found by tag. After each user step the intents
 * the app has queued are handed to the service with deliverServices, because the lock, pad and
 * tool panel change only once the service runs them. Outcomes are read from Robolectric shadows:
 * the latest dialog, the next started activity, vibration time, drawable resource ids, window
 * brightness and the activity manager's memory figures.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.first.screen.dialog.ListenDialog;
import com.first.screen.dialog.WindowDialog;
import com.first.screen.mythemeview.SlideView;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** The lock screen, its password pad, tool panel and slide-up tool, run through ScreenService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

	/**
	 * Class names that opened() returns for intents carrying a component: the calculator and the
	 * app-lock activity that installAppLock registers.
	 */
	private static final String CALCULATOR = "com.android.calculator2.Calculator";
	private static final String APP_LOCK = "com.privacy.lock.Main";
	/**
	 * Set in start() for each test. It holds the service controller and the start-id counter that
	 * deliverServices uses.
	 */
	private AppHarness h;

	@Before
	public void start() throws Exception {
		h = new AppHarness();
		// Creating the service before any step lets it set up what the tests rely on, such as the
		// screen-off handling and the slide-up tool.
		h.service();
	}

	@Test
	public void screenOffShowsLockAndSlideUnlocks() throws Exception {
		// With onCalling stored as true, one screen-off must show no new dialog (the latest is
		// unchanged), and the flag must then read false.
		store("onCalling", true);
		Dialog before = ShadowDialog.getLatestDialog();
		assertSame("a call skips one showing", before, screenOff());
		assertFalse(StorageUtil.getDB("onCalling", true));

		Dialog lock = screenOff();
		assertTrue(lock.isShowing());
		ImageView back = (ImageView) lock.findViewById(R.id.specialview);
		// The lock background must be the same pixels as a fresh decode of R.drawable.beijing.
		assertTrue(((BitmapDrawable) back.getBackground()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(app().getResources(), R.drawable.beijing)));
		SlideView bar = (SlideView) lock.findViewById(R.id.train);
		ViewPager pager = (ViewPager) lock.findViewById(R.id.dialog_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 0 is in view when the slide bar's page, its ancestor directly under the pager,
		// starts at the pager's scroll offset. Page 1 is checked the same way through the city
		// view.
		assertEquals(pager.getScrollX(), page(bar, pager).getLeft());
		pager.setCurrentItem(1, false);
		AppHarness.idle();
		assertEquals("page 1 is the weather", pager.getScrollX(), page(lock.findViewById(R.id.city), pager).getLeft());
		pager.setCurrentItem(0, false);

		// A slide to the end vibrates for 100 ms and dismisses the lock dialog.
		slide(bar);
		assertEquals(100, shadowOf(vibrator()).getMilliseconds());
		assertFalse("a slide to the end unlocks", lock.isShowing());

		// The service re-shows the dismissed lock on ACTION_SETTING.
		h.send(ScreenService.ACTION_SETTING);
		assertTrue("ACTION_SETTING shows it again", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void passwordPadBuildsEntryBuzzesAndUnlocks() throws Exception {
		// Storing 2580 and turning the check on makes a slide open the pad as a new dialog instead
		// of unlocking.
		password("2580");
		h.send(ScreenService.ACTION_SETTING);
		Dialog lock = ShadowDialog.getLatestDialog();
		slide((SlideView) lock.findViewById(R.id.train));
		Dialog pad = ShadowDialog.getLatestDialog();
		assertTrue("a slide with a password opens the pad", pad != lock && pad.isShowing());
		type(pad, "25");
		assertEquals("25", entry(pad));
		// go_cancel_layout empties the whole entry, not only the last digit.
		tap(pad, "go_cancel_layout");
		assertEquals("", entry(pad));
		// Five wrong digits stay shown. The sixth vibrates for 500 ms and empties the entry.
		type(pad, "11111");
		assertEquals("11111", entry(pad));
		type(pad, "1");
		assertEquals("six wrong digits buzz", 500, shadowOf(vibrator()).getMilliseconds());
		assertEquals("and clear", "", entry(pad));
		// The pad's back key queues an intent. Once delivered, it closes the pad and leaves the
		// lock page showing.
		tap(pad, "go_back_layout");
		h.deliverServices();
		assertFalse(pad.isShowing());
		assertTrue("back returns to the lock page", lock.isShowing());

		slide((SlideView) lock.findViewById(R.id.train));
		pad = ShadowDialog.getLatestDialog();
		// Typing the stored digits is enough to unlock; there is no confirm key.
		type(pad, "2580");
		h.deliverServices();
		assertFalse(pad.isShowing());
		assertFalse("the right password unlocks", lock.isShowing());
	}

	/** Each tool behind the pad: the action the right password sends and what it opens. */
	@Test
	public void rightPasswordPerformsEachPadAction() throws Exception {
		// tools, sent and opened line up by n-1. Rounds 6 and 7 have no lock-page button (0 in
		// tools): round 6 opens the pad with ACTION_OPENPASSWORDDIALOG, and round 7 with
		// ACTION_OPENPASSWORDDIALOG_WEATHER carrying a URL extra. opened[5] is null because round
		// 6 starts no activity.
		password("2580");
		installAppLock();
		int[] tools = { R.id.dialog_tool_camera, R.id.dialog_tool_clock, R.id.dialog_tool_caculator,
				R.id.dialog_layout_gps, R.id.dialog_call, 0, 0, R.id.dialog_shield };
		String[] sent = { "BYCAMERA", "BYCLOCK", "BYCACULATOR", "BYGPS", "BYCALLING", "QUICKCLOSE", "BYURL", "BYAPPLOCK" };
		String[] opened = { MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, AlarmClock.ACTION_SET_ALARM, CALCULATOR,
				Settings.ACTION_LOCATION_SOURCE_SETTINGS, Intent.ACTION_DIAL, null,
				"https://play.google.com/store/apps/details?id=com.theme.blue", APP_LOCK };
		// The lock is shown afresh each round, because the previous round's right password closed
		// it.
		for (int n = 1; n <= 8; n++) {
			h.send(ScreenService.ACTION_SETTING);
			Dialog lock = ShadowDialog.getLatestDialog();
			if (n == 6) {
				h.send(ScreenService.ACTION_OPENPASSWORDDIALOG);
			} else if (n == 7) {
				app().startService(new Intent(app(), ScreenService.class)
						.setAction(ScreenService.ACTION_OPENPASSWORDDIALOG_WEATHER).putExtra("URL", "com.theme.blue|2"));
				h.deliverServices();
			} else {
				lock.findViewById(tools[n - 1]).performClick();
			}
			Dialog pad = ShadowDialog.getLatestDialog();
			assertTrue("pad " + n, pad != lock && pad.isShowing());
			type(pad, "2580");
			// The right password queues exactly the expected action. Round 6 expects the prefix
			// plus QUICKCLOSE, and the other rounds the prefix plus CLOSEDIALOG_ and the tool
			// name. Round 1, for example, expects ...ACTION_CLOSEDIALOG_BYCAMERA.
			assertEquals("action " + n, "com.first.screen.ios.ScreenService.ACTION_" + (n == 6 ? "" : "CLOSEDIALOG_") + sent[n - 1],
					shadowOf(app()).peekNextStartedService().getAction());
			h.deliverServices();
			// Round 7's intent has no component, so opened() matches it by its data string.
			assertEquals("opened " + n, opened[n - 1], opened());
			assertFalse(pad.isShowing());
			assertFalse("lock closed " + n, lock.isShowing());
		}
	}

	@Test
	public void toolPanelTogglesAndOpensTools() throws Exception {
		// The flash feature and the app-lock app are added before the lock shows, so the
		// flashlight and shield tools below find them.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		installAppLock();
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		h.send(ScreenService.ACTION_SETTING);
		Dialog lock = ShadowDialog.getLatestDialog();
		ImageView wifiIcon = (ImageView) lock.findViewById(R.id.dialog_shortcut_wifi);
		assertEquals(R.drawable.ls_shortcut_wifi_dark, icon(wifiIcon));
		click(lock, R.id.dialog_layout_wifi);
		assertTrue(wifi.isWifiEnabled());
		// After Wi-Fi is turned on, the icon turns white only when a WIFI_STATE_CHANGED broadcast
		// with the new state arrives, so the test sends one itself. Turning Wi-Fi off, by
		// contrast, is checked to darken the icon with no broadcast.
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
		AppHarness.idle();
		assertEquals(R.drawable.ls_shortcut_wifi_white, icon(wifiIcon));
		click(lock, R.id.dialog_layout_wifi);
		assertFalse(wifi.isWifiEnabled());
		assertEquals(R.drawable.ls_shortcut_wifi_dark, icon(wifiIcon));

		click(lock, R.id.dialog_tool_flashlight);
		assertEquals(R.drawable.ls_tool_flashlight_white, icon((ImageView) lock.findViewById(R.id.dialog_tool_flashlight)));
		click(lock, R.id.dialog_tool_flashlight);
		assertEquals(R.drawable.ls_tool_flashlight, icon((ImageView) lock.findViewById(R.id.dialog_tool_flashlight)));
		// The Bluetooth tool must flip whatever state the adapter starts in.
		boolean bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled();
		click(lock, R.id.dialog_layout_bluetooth);
		assertEquals(!bluetooth, android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
		click(lock, R.id.dialog_layout_rotation);
		// The harness set rotation to 0, so one click must store "1" and whiten the rotation icon.
		assertEquals("1", Settings.System.getString(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.ls_shortcut_rotation_white, icon((ImageView) lock.findViewById(R.id.dialog_shortcut_rotation)));
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The phone is registered for the default data subscription so that the network toggle can
		// read it. With data off and no setter, the app opens the data roaming settings.
		shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
		click(lock, R.id.dialog_layout_network);
		assertEquals("data off and no setter on this platform: data settings", Settings.ACTION_DATA_ROAMING_SETTINGS, opened());
		click(lock, R.id.dialog_layout_gps);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, opened());
		// Opening the location settings also closes the lock.
		assertFalse(lock.isShowing());

		// The tool panel is reopened for each tool, because each click starts its activity and
		// closes the panel.
		int[] tools = { R.id.dialog_tool_clock, R.id.dialog_tool_caculator, R.id.dialog_tool_camera, R.id.dialog_call, R.id.dialog_shield };
		String[] opened = { AlarmClock.ACTION_SET_ALARM, CALCULATOR, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.ACTION_DIAL, APP_LOCK };
		for (int i = 0; i < tools.length; i++) {
			h.send(ScreenService.ACTION_OPEN_WINDOWDIALOG);
			Dialog panel = ShadowDialog.getLatestDialog();
			assertTrue(panel instanceof WindowDialog && panel.isShowing());
			click(panel, tools[i]);
			assertEquals(opened[i], opened());
			assertFalse(panel.isShowing());
		}

		h.send(ScreenService.ACTION_OPEN_WINDOWDIALOG);
		Dialog panel = ShadowDialog.getLatestDialog();
		// The harness stored brightness 128, so the panel's window starts at 128/255 ≈ 0.502.
		// Moving the seek bar to 200 sets 200/255 ≈ 0.784.
		assertEquals(128 / 255f, panel.getWindow().getAttributes().screenBrightness, 0.001f);
		((SeekBar) panel.findViewById(R.id.dialog_seekbar_brightness)).setProgress(200);
		assertEquals(200 / 255f, panel.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** The boost ring: used share from CommonUtil, the freed MB, then best_status. */
	@Test
	public void boostShowsUsedShareAndFreedMemory() throws Exception {
		// With 512 MB free of 2048, used is (2048-512)/2048 = 75%.
		memory(512, 2048);
		h.send(ScreenService.ACTION_OPEN_WINDOWDIALOG);
		Dialog panel = ShadowDialog.getLatestDialog();
		TextView used = (TextView) panel.findViewById(R.id.dialog_pro);
		assertEquals("75%", used.getText().toString());
		// With 1024 MB free, a boost reports 1024-512 = 512 MB freed and shows 50%. A second boost
		// with nothing changed gets the at-best message.
		memory(1024, 2048);
		assertEquals("Cleaned\n512 MB of memory freed", boost(panel));
		assertEquals("50%", used.getText().toString());
		assertEquals("Your phone is already running at its best", boost(panel));

		panel.dismiss();
		h.send(ScreenService.ACTION_OPEN_WINDOWDIALOG);
		panel = ShadowDialog.getLatestDialog();
		used = (TextView) panel.findViewById(R.id.dialog_pro);
		// The panel was opened at 50%. Then free memory drops to 256 MB (87.5% used), so a boost
		// reports no gain and leaves 50% shown.
		memory(256, 2048);
		assertEquals("usage rose: no gain", "Your phone is already running at its best", boost(panel));
		assertEquals("50%", used.getText().toString());
	}

	@Test
	public void slideUpToolOpensToolPanel() throws Exception {
		// createInstance must hand back the tool the service already shows; the harness dropped
		// any earlier test's instance.
		ListenDialog tool = ListenDialog.createInstance(app());
		assertTrue("ScreenService shows the slide-up tool", tool.isShowing());
		assertEquals(Gravity.BOTTOM, tool.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK);
		View strip = ((ViewGroup) tool.findViewById(android.R.id.content)).getChildAt(0);
		// An upward drag on the strip, from y 460 to y 250, queues ACTION_OPEN_WINDOWDIALOG. The
		// panel appears only after delivery.
		drag(strip, 100, 460, 100, 250);
		assertEquals(ScreenService.ACTION_OPEN_WINDOWDIALOG, shadowOf(app()).peekNextStartedService().getAction());
		h.deliverServices();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof WindowDialog && panel.isShowing());
		assertTrue(panel.findViewById(R.id.dialog_tool_flashlight).isShown());
	}

	private Dialog screenOff() {
		// Idling runs the receivers and their posted work. The latest dialog is returned whether
		// or not a new one appeared, so callers can compare it with the one before.
		app().sendOrderedBroadcast(new Intent(Intent.ACTION_SCREEN_OFF), null);
		AppHarness.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Drags the slider from near its start to past the end of the track, then delivers the result. */
	private void slide(SlideView bar) {
		// The drag runs along the bar's vertical middle, from x 5 to 200 px past its width, so the
		// slider reaches the end. The assert checks that the bar took the DOWN.
		float y = bar.getHeight() / 2f;
		assertTrue(drag(bar, 5, y, bar.getWidth() + 200, y));
		h.deliverServices();
	}

	/** Presses at (x0, y0), moves to (x1, y1) and lets go there; says whether the press was taken. */
	private static boolean drag(View v, float x0, float y0, float x1, float y1) {
		// All three events share down time t, with MOVE at +300 ms and UP at +600 ms. The move is
		// one jump with no steps in between.
		long t = SystemClock.uptimeMillis();
		boolean taken = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
		return taken;
	}

	private void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		h.deliverServices();
	}

	private static View page(View v, View pager) {
		// Climbs parents until it reaches the pager's direct child. v must lie inside pager.
		while (v.getParent() != pager) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static void tap(Dialog pad, String tag) {
		// Pad keys are found by tag in the window's decor view, such as "key2" and
		// "go_back_layout".
		pad.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	private static void type(Dialog pad, String digits) {
		for (char c : digits.toCharArray()) {
			tap(pad, "key" + c);
		}
	}

	private static String entry(Dialog pad) {
		return ((TextView) pad.getWindow().getDecorView().findViewWithTag("password_input_show")).getText().toString();
	}

	/** The next activity started: its component, else its address, else its action. */
	private static String opened() {
		Intent i = shadowOf(app()).getNextStartedActivity();
		// Each call consumes the next started activity. The result is its component class, else
		// its data string, else its action, and null when none was started.
		return i == null ? null : i.getComponent() != null ? i.getComponent().getClassName()
				: i.getData() != null ? i.getDataString() : i.getAction();
	}

	private static int icon(ImageView view) {
		// The resource id the shown drawable was created from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static Vibrator vibrator() {
		return (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** Runs one boost and returns the result dialog's text. */
	private static String boost(Dialog panel) throws Exception {
		// Clicks the boost frame, then waits up to 80 rounds of a 100 ms real sleep plus 100 ms of
		// looper time until a new dialog is latest. It reads that dialog's text and closes it with
		// its delete view.
		Dialog before = ShadowDialog.getLatestDialog();
		panel.findViewById(R.id.dialog_frame).performClick();
		for (int i = 0; i < 80 && ShadowDialog.getLatestDialog() == before; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		Dialog result = ShadowDialog.getLatestDialog();
		String text = ((TextView) result.findViewById(R.id.text_description)).getText().toString();
		result.findViewById(R.id.delete).performClick();
		return text;
	}

	private static void memory(long availMb, long totalMb) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// Megabytes to bytes by shifting 20 bits: 512 << 20 = 536,870,912.
		info.availMem = availMb << 20;
		info.totalMem = totalMb << 20;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	private static void store(String key, boolean value) {
		// initDB comes before putDB, and saveDB persists the values. password() puts without
		// saving, but its store() call then saves both keys.
		StorageUtil.initDB(app());
		StorageUtil.putDB(key, value);
		StorageUtil.saveDB();
	}

	private static void password(String password) {
		StorageUtil.initDB(app());
		StorageUtil.putDB("password", password);
		store("setting_passwordcheck", true);
	}

	/** An app-lock app installed on the device, as the app-lock tool looks for. */
	private static void installAppLock() throws Exception {
		// The activity and its MAIN/LAUNCHER filter are registered, so a launcher query for the
		// package finds it.
		ComponentName main = new ComponentName("com.privacy.lock", APP_LOCK);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}
}
