/*
 * Tests the main theme activity: its two tabs, the online theme grid, the installed-theme grid,
 * and the preview that applies a theme. Packages are faked through Robolectric's shadow package
 * manager. installStore registers a handler for market links, install adds bare packages, and
 * installTheme builds a real resource APK with aapt, so the app can load drawables from a theme
 * package. Pictures are compared by the colour of their centre pixel, which needs the NATIVE
 * graphics mode so bitmaps hold real pixels. One test starts NewMainActivity several times to
 * follow launch counting: first-use service start, then the rating dialog.
 */
package com.first.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.activity.NewSettingActivity;
import com.first.screen.fangcm.Mine_preview;
import com.first.screen.fangcm.NewMainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.weather.TabPageIndicator;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The theme centre, its online and installed themes, and a theme's preview and apply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeCentreTest {

	/**
	 * Package name of the theme that installTheme builds; THEME_COLOUR fills all of its drawables.
	 */
	private static final String THEME = "com.standin.locktheme.ocean";
	/**
	 * An opaque ARGB value, matching the ARGB ints that getPixel returns.
	 */
	private static final int THEME_COLOUR = 0xFFC2185B;

	@Test
	public void themeCentreTabsServiceFirstUseRatingAndGear() throws Exception {
		installStore();
		NewMainActivity main = start();
		TabPageIndicator tabs = (TabPageIndicator) main.findViewById(R.id.tab_indicator);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(2, tabs.getChildCount());
		assertEquals(main.getString(R.string.theme_img), ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals(main.getString(R.string.mine_img), ((TextView) tabs.getChildAt(1)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());
		// Clicking a tab moves the pager, and moving the pager moves the selection back, so both
		// directions stay in step.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tabs.getChildAt(0).isSelected());
		assertFalse(tabs.getChildAt(1).isSelected());

		// On first use the service is started twice: once with no action at launch, then again
		// with ACTION_SETTING after the main looper advances 2 seconds.
		Intent service = shadowOf(AppHarness.app()).getNextStartedService();
		assertEquals(ScreenService.class.getName(), service.getComponent().getClassName());
		assertNull(service.getAction());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(ScreenService.ACTION_SETTING, shadowOf(AppHarness.app()).getNextStartedService().getAction());

		// Only an ACTION_UP is sent, which is enough for the gear's touch listener to open the
		// settings screen.
		main.findViewById(R.id.setting_IMG_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(NewSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Second start: only the plain service start happens, and no rating dialog appears.
		start();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(AppHarness.app()).getNextStartedService().getAction());
		assertNull("first use only once", shadowOf(AppHarness.app()).getNextStartedService());
		assertNull("no rating on the second start", ShadowDialog.getLatestDialog());
		// This activity is torn down before its 2 seconds run out, so its delayed rating dialog
		// must not appear.
		Robolectric.buildActivity(NewMainActivity.class).setup().pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull("none once left", ShadowDialog.getLatestDialog());

		// The next live start shows the rating dialog. "Next time" closes it and starts nothing.
		start();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		rating.findViewById(R.id.next_time).performClick();
		assertFalse(rating.isShowing());
		assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());

		// Another start shows the dialog again, and five stars opens the app's market page.
		start();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		rating = ShadowDialog.getLatestDialog();
		assertTrue(rating.isShowing());
		rating.findViewById(R.id.five_star_button).performClick();
		assertFalse(rating.isShowing());
		assertEquals("market://details?id=" + AppHarness.app().getPackageName(),
				shadowOf(AppHarness.app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void onlineThemesShowNotInstalledOnesWithPreviewsAndTapOpensStore() throws Exception {
		AppHarness.pointAtStandIns();
		installStore();
		// Installed with no sourceDir: the package exists, so the online grid must drop it.
		install("com.standin.locktheme.forest", null);
		NewMainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.wall_grid);
		// ocean, sunset, night and sand as the stand-in server paints them
		int[] colours = { 0xFF1E5AA0, 0xFFE8703A, 0xFF311B5E, 0xFFD8C08A };
		// Previews load off the main thread. This polls up to 100 times at 100 ms, about 10
		// seconds, idling each round, until the fourth preview has its colour. Before that,
		// preview() or pixel() returns null or 0.
		for (int i = 0; i < 100 && pixel(preview(grid, 3)) != colours[3]; i++) {
			Thread.sleep(100);
			AppHarness.idle();
		}
		assertEquals("installed forest is left out", colours.length, grid.getCount());
		for (int i = 0; i < colours.length; i++) {
			assertEquals(colours[i], pixel(preview(grid, i)));
		}

		// Tapping ocean writes its package name to a file on external storage named after the
		// app's package, then opens the market link with a utm_source referrer.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		File record = new File(Environment.getExternalStorageDirectory(), main.getPackageName());
		assertEquals("com.standin.locktheme.ocean", new String(Files.readAllBytes(record.toPath()), "UTF-8"));
		assertEquals("market://details?id=com.standin.locktheme.ocean&referrer=utm_source%3Dscreenlock",
				shadowOf(main).getNextStartedActivity().getDataString());

		// Entries naming no package are left out, also by the page the system recreates.
		File config = File.createTempFile("risesdk", ".json");
		config.deleteOnExit();
		Files.write(config.toPath(), ("{\"themes\":[{\"url\":\"com.standin.locktheme.plain\"},{\"prev\":\"p\"},"
				+ "{\"url\":\"com.standin.locktheme.sand&r\",\"prev\":\"http://theme-previews.standin/sand.png\"}]}").getBytes("UTF-8"));
		System.setProperty("risesdk.config", config.getAbsolutePath());
		try {
			ActivityController<NewMainActivity> again = Robolectric.buildActivity(NewMainActivity.class).setup().recreate();
			AppHarness.idle();
			assertEquals(1, ((GridView) again.get().findViewById(R.id.wall_grid)).getCount());
		} finally {
			// Points the config back, so later tests see the default themes.
			AppHarness.pointAtStandIns();
		}
	}

	@Test
	public void myThemesListInstalledThemesMarkCurrentAndTapOpensPreview() throws Exception {
		installTheme();
		// Stored before start, so the grid marks this theme as the current one.
		prefs().edit().putString("themepkg", THEME).commit();
		NewMainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.mine_grid);
		// The app's own entry comes first, with its beijing drawable and no selection mark. The
		// installed theme comes second, in its colour and marked.
		assertEquals(2, grid.getChildCount());
		View own = grid.getChildAt(0), theme = grid.getChildAt(1);
		assertEquals(main.getString(R.string.app_name), ((TextView) own.findViewById(R.id.item_name)).getText().toString());
		assertEquals(pixel(BitmapFactory.decodeResource(main.getResources(), R.drawable.beijing)), pixel(preview(grid, 0)));
		assertEquals(View.INVISIBLE, own.findViewById(R.id.select_item).getVisibility());
		assertEquals(THEME_COLOUR, pixel(preview(grid, 1)));
		assertEquals(View.VISIBLE, theme.findViewById(R.id.select_item).getVisibility());

		// The item's view is passed, but position 1 decides which package goes into the
		// mine_packageName extra.
		grid.performItemClick(theme, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Mine_preview.class.getName(), open.getComponent().getClassName());
		assertEquals(THEME, open.getStringExtra("mine_packageName"));

		// The page's view made again without onCreate lists each package once.
		Fragment mine = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		main.getSupportFragmentManager().beginTransaction().detach(mine).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(mine).commitNow();
		// Still two items, so the rebuilt view did not add the packages a second time.
		assertEquals(2, ((GridView) main.findViewById(R.id.mine_grid)).getCount());
	}

	@Test
	public void previewShowsThemeAndApplyLocksWithIt() throws Exception {
		installTheme();
		AppHarness harness = new AppHarness();
		// The extras name the theme, its position 1, and the list of packages it is chosen from,
		// with the app's own package first.
		Intent open = new Intent(AppHarness.app(), Mine_preview.class).putExtra("mine_packageName", THEME)
				.putExtra("position", 1).putStringArrayListExtra("listpkg",
						new ArrayList<String>(Arrays.asList(AppHarness.app().getPackageName(), THEME)));
		Mine_preview preview = Robolectric.buildActivity(Mine_preview.class, open).setup().get();
		// The window background is drawn from the theme package's drawable, so its centre has the
		// theme colour.
		assertEquals(THEME_COLOUR, pixel(preview.getWindow().getDecorView().getBackground()));

		preview.findViewById(R.id.apply_theme).performClick();
		assertEquals(preview.getString(R.string.apply_theme_success), ShadowToast.getTextOfLatestToast());
		assertEquals(THEME, prefs().getString("themepkg", null));
		assertTrue(preview.isFinishing());
		// Applying stores themepkg and finishes the preview. Once services are delivered, the lock
		// screen shows with the theme's background.
		harness.deliverServices();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue("the lock screen shows", lock.isShowing());
		assertColour(THEME_COLOUR, pixel(lock.findViewById(R.id.specialview).getBackground()));
	}

	/** The lock screen's copy of a theme image is a JPEG: colours come back within a step or two. */
	private static void assertColour(int expected, int actual) {
		// Compares byte by byte, at shifts 0, 8, 16 and 24 (blue, green, red, alpha), each within
		// 3. For example, the blue byte 0x5B (91) accepts 88 to 94.
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
		}
	}

	private static NewMainActivity start() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Idles after setup so the work posted during startup has run before the caller asserts.
		AppHarness.idle();
		return main;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
	}

	private static Drawable preview(GridView grid, int i) {
		View item = grid.getChildAt(i);
		// Null when the grid has not laid out that child yet; pixel() turns it into 0.
		return item == null ? null : ((ImageView) item.findViewById(R.id.item_preview)).getDrawable();
	}

	private static int pixel(Drawable d) {
		// A null or non-bitmap drawable gives 0. No colour used here is 0, since they are all
		// opaque, so 0 never matches.
		return d instanceof BitmapDrawable ? pixel(((BitmapDrawable) d).getBitmap()) : 0;
	}

	private static int pixel(android.graphics.Bitmap b) {
		// The centre pixel: (45, 80) for the 90x160 theme images.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static ShadowPackageManager spm() {
		return shadowOf(AppHarness.app().getPackageManager());
	}

	/** An installed package, with its resources at sourceDir when given. */
	private static void install(String pkg, String sourceDir) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// Both source paths point at the APK, so the package manager can load its resources. A
		// null sourceDir gives a package with no resources.
		pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = sourceDir;
		spm().installPackage(pi);
	}

	/** A store app that takes market links, as a device has. */
	private static void installStore() {
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		// The component and a filter for VIEW with the DEFAULT category and the market scheme make
		// market links resolve to an activity, so the app's startActivity can succeed.
		spm().addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		spm().addIntentFilterForActivity(store, filter);
	}

	/**
	 * An installed theme app: its own package, built with aapt, holding the drawables the app reads
	 * from a theme by name (all one colour), and an activity answering lock.intent.action.LOCK_THEME.
	 */
	private static void installTheme() throws Exception {
		File dir = new File("target/theme-app");
		File res = new File(dir, "res/drawable");
		res.mkdirs();
		// TYPE_INT_RGB stores no alpha, so the PNGs decode as opaque and centre pixels equal
		// THEME_COLOUR.
		BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[90 * 160];
		Arrays.fill(pixels, THEME_COLOUR);
		// Scansize 90 matches the row width, so the filled array covers all 160 rows.
		image.setRGB(0, 0, 90, 160, pixels, 0, 90);
		for (String name : new String[] { "beijing", "ls_arrow", "ls_arrow_bk" }) {
			ImageIO.write(image, "png", new File(res, name + ".png"));
		}
		FileWriter manifest = new FileWriter(new File(dir, "AndroidManifest.xml"));
		// The manifest only names the package, which aapt needs in order to build a resource table
		// for it.
		manifest.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + THEME + "\"/>");
		manifest.close();
		File apk = new File(dir, "theme.apk");
		// -f overwrites an old APK, -M and -S give the manifest and resources, -I links against
		// the framework resources, and -F names the output. inheritIO shows aapt's messages in the
		// test log.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		// A nonzero exit means no APK was built, so the test stops here.
		assertEquals(0, aapt.waitFor());
		install(THEME, apk.getAbsolutePath());
		ComponentName activity = new ComponentName(THEME, THEME + ".Theme");
		spm().addActivityIfNotPresent(activity);
		// The app finds theme packages by this action with the DEFAULT category, so the activity
		// is registered to answer it.
		IntentFilter filter = new IntentFilter("lock.intent.action.LOCK_THEME");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		spm().addIntentFilterForActivity(activity, filter);
	}
}
