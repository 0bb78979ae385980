/*
 * Drives the app's first start in one test. It resolves the launcher intent and builds Splash from
 * it, then polls for the activity Splash starts and builds the theme centre from that intent. Next
 * it hands the queued service intents to ScreenService, asks the service to show the lock dialog,
 * and pages to the weather view. A second test gives Splash a "theme" extra and follows it through
 * the stored preference and the service intent to a showing dialog.
 */
package com.first.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.first.screen.activity.Splash;
import com.first.screen.fangcm.NewMainActivity;
import com.first.screen.service.ScreenService;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the launcher's Splash, its 2 s wait, the theme centre with both
 * tabs, the service intents delivered to ScreenService, then the lock screen and its weather page.
 * Each window shown is saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherOpensThemeCentreThenLockScreen() throws Exception {
		// The harness is made before any activity, so hosts, remote config and the system settings
		// the app reads are in place when the app starts.
		AppHarness harness = new AppHarness();
		Intent launch = AppHarness.app().getPackageManager().getLaunchIntentForPackage(AppHarness.app().getPackageName());
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
		AppHarness.screenshot(splash.getWindow().getDecorView(), "1-splash");

		Intent next = null;
		// Polls up to 50 times at 100 ms, about 5 s of real time, until Splash has started another
		// activity. A null after that fails the assertion below.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("Splash opens the theme centre after its 2 s wait", next);
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
		AppHarness.idle();
		// Idle, a real 1.5 s sleep for work running off the main thread, then idle again, so
		// posted results reach the views before the screenshot.
		Thread.sleep(1500);
		AppHarness.idle();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.viewPager);
		AppHarness.screenshot(main.get().getWindow().getDecorView(), "2-theme-centre-online");
		// Without smooth scroll the second tab is in place at once, so the next screenshot shows
		// it.
		pager.setCurrentItem(1, false);
		AppHarness.screenshot(main.get().getWindow().getDecorView(), "3-theme-centre-mine");
		// Intents queued by the activities' startup reach ScreenService before ACTION_SETTING
		// does.
		harness.deliverServices();

		harness.send(ScreenService.ACTION_SETTING);
		// ACTION_SETTING makes the service show the lock dialog, so the latest dialog shown is
		// taken to be the lock.
		Dialog lock = ShadowDialog.getLatestDialog();
		assertNotNull("the lock screen shows", lock);
		assertTrue(lock.isShowing());
		View train = lock.findViewById(R.id.train);
		assertNotNull(train);
		AppHarness.screenshot(lock, "4-lock-page");
		ViewPager lockPager = (ViewPager) lock.findViewById(R.id.dialog_viewpager);
		// The weather page gets the same real wait and idle before capture, so content loaded in
		// the background is drawn.
		lockPager.setCurrentItem(1, false);
		Thread.sleep(1500);
		AppHarness.idle();
		AppHarness.screenshot(lock, "5-weather-page");
	}

	@Test
	public void themeExtraIsStoredAndAppliedToTheLockScreen() throws Exception {
		AppHarness harness = new AppHarness();
		String pkg = AppHarness.app().getPackageName();
		// Peeking leaves the ACTION_SETTING intent queued, so deliverServices below still hands it
		// to the service, which then shows the dialog.
		Robolectric.buildActivity(Splash.class, new Intent().putExtra("theme", pkg)).setup();
		assertEquals(pkg, PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).getString("themepkg", null));
		Intent sent = shadowOf(AppHarness.app()).peekNextStartedService();
		assertEquals(ScreenService.ACTION_SETTING, sent.getAction());
		harness.deliverServices();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
