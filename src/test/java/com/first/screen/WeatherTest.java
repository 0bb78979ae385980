/*
 * Tests the lock screen's weather page. Each case shows the lock dialog with ACTION_SETTING, moves
 * its pager to page 1 and reads views by their id names. The page looks up the city from the IP
 * address and fetches the weather and recommended themes over HTTP. These arrive asynchronously,
 * so waitFor polls for them. The second test puts a server started from given JSON in place as the
 * proxy, to produce the failure cases.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static com.first.screen.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.widget.ThemeListRe;
import com.solo.cm.go.screen.lock.R;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The weather page of the lock screen, over the stand-ins for the IP lookup and weather API. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * page is set by weatherPage() and read by view(), text() and image(), so weatherPage() must
	 * run first.
	 */
	private final AppHarness harness = new AppHarness();
	private Dialog page;


	/** Shows the lock screen and swipes to its weather page; returns its theme grid. */
	private GridView weatherPage() {
		harness.send(ScreenService.ACTION_SETTING);
		// The lock dialog that ACTION_SETTING just showed.
		page = AppHarness.lock();
		((ViewPager) page.findViewById(R.id.dialog_viewpager)).setCurrentItem(1, false);
		// The pager is moved without smooth scrolling, so page 1 is in place after this idle.
		AppHarness.idle();
		return (GridView) page.findViewById(R.id.picture);
	}

	private View view(String name) {
		// Ids are looked up by name, so numbered ids such as day0 to day4 can be built in a loop.
		return page.findViewById(app().getResources().getIdentifier(name, "id", app().getPackageName()));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private int image(String name) {
		return shadowOf(((ImageView) view(name)).getDrawable()).getCreatedFromResId();
	}

	private static String themes(GridView grid) {
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String url = ((ThemeListRe) grid.getAdapter().getItem(i)).getNewURL();
			// Keeps the text between the "com.standin.locktheme." prefix and the first '&'. For
			// example, "com.standin.locktheme.sand&r" gives "sand". Each URL must contain an '&'
			// after the prefix.
			names += " " + url.substring("com.standin.locktheme.".length(), url.indexOf('&'));
		}
		return names.trim();
	}

	@Test
	public void showsTheCitysWeatherAndRecommendedThemes() throws Exception {
		final GridView grid = weatherPage();
		waitFor(() -> view("weather").getVisibility() == View.VISIBLE);
		// 127.0.0.1 is in 北京市: shown as 北京, asked for as "beijing".
		assertEquals("北京", text("city"));
		assertEquals("26℃", text("temperature"));
		assertEquals(R.drawable.ls_y101, image("weather_image"));
		int[] icons = { R.drawable.ls_x100, R.drawable.ls_x101, R.drawable.ls_x305, R.drawable.ls_x104, R.drawable.ls_x100 };
		String[] ranges = { "20℃ ~31℃", "19℃ ~29℃", "17℃ ~24℃", "16℃ ~25℃", "18℃ ~28℃" };
		Calendar day = Calendar.getInstance();
		// Five days starting today. The label uses the "E" pattern in the default locale, and the
		// Calendar moves forward one day per round.
		for (int i = 0; i < 5; i++, day.add(Calendar.DATE, 1)) {
			assertEquals(new SimpleDateFormat("E").format(day.getTime()), text("day" + i));
			assertEquals(icons[i], image("temperature_pic" + i));
			assertEquals(ranges[i], text("temperature_num" + i));
		}

		// The first four recommended themes (none installed), each with its preview; a tap opens its store page.
		assertEquals("ocean forest sunset night", themes(grid));
		// Previews load asynchronously; once the fourth has arrived, the first is also checked.
		waitFor(() -> ((ThemeListRe) grid.getAdapter().getItem(3)).bitmap != null);
		assertNotNull(((ThemeListRe) grid.getAdapter().getItem(0)).bitmap);
		// A null view is enough, because position 1 selects forest. The store page opens only
		// after the service request is delivered.
		grid.performItemClick(null, 1, 1);
		harness.deliverServices();
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("details?id=com.standin.locktheme.forest"));
		assertFalse("the lock closes", page.isShowing());

		// With a password set, the password pad comes first.
		StorageUtil.putDB("setting_passwordcheck", true);
		StorageUtil.saveDB();
		weatherPage().performItemClick(null, 0, 0);
		harness.deliverServices();
		// With the password on, tapping a theme starts no activity, and a dialog holding the
		// password_mask view shows instead.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNotNull(AppHarness.showing(d -> d.getWindow().getDecorView().findViewWithTag("password_mask") != null));
	}

	/** A second stand-in server answering from the given data, used as the proxy. */
	private static StandInServer serve(String json) throws Exception {
		File data = File.createTempFile("standin", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), json.getBytes("UTF-8"));
		StandInServer server = StandInServer.start(data);
		// The app's requests go through this server, so they are answered from the given JSON.
		StandInServer.useAsProxy(server);
		return server;
	}

	@Test
	public void failuresShowTheirToastsAndInstalledThemesAreLeftOut() throws Exception {
		PackageInfo ocean = new PackageInfo();
		ocean.packageName = "com.standin.locktheme.ocean";
		// An installed package, so ocean must be dropped from the recommendations.
		shadowOf(app().getPackageManager()).installPackage(ocean);
		// The address maps to null, so the location fails and shows the first toast. The theme
		// list is still filled.
		StandInServer server = serve("{\"addresses\": {\"127.0.0.1\": null}, \"cities\": {}, \"previews\": {}}");
		try {
			GridView grid = weatherPage();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("unknown address", "定位失败，无网络", ShadowToast.getTextOfLatestToast());
			assertEquals("forest sunset night sand", themes(grid));

			// The dialog is closed, the toasts reset and the old server stopped before a new one
			// is served, so waitFor only sees the next toast.
			harness.send(ScreenService.ACTION_CLOSEDIALOG);
			ShadowToast.reset();
			server.stop();
			// The address now resolves to a city the server has no weather for, so a different
			// toast shows and the weather view stays gone.
			server = serve("{\"addresses\": {\"127.0.0.1\": {\"country\": \"中国\", \"area\": \"\", \"region\": \"\","
					+ " \"city\": \"火星市\", \"isp\": \"\"}}, \"cities\": {}, \"previews\": {}}");
			weatherPage();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("unknown city", "天气信息获取失败", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, view("weather").getVisibility());

			// Entries naming no package are left out.
			harness.send(ScreenService.ACTION_CLOSEDIALOG);
			File config = File.createTempFile("risesdk", ".json");
			config.deleteOnExit();
			// Of the three entries, only the one whose URL names sand with an '&' is listed.
			Files.write(config.toPath(), "{\"themes\":[{\"url\":\"com.standin.locktheme.plain\"},{\"prev\":\"p\"},{\"url\":\"com.standin.locktheme.sand&r\"}]}".getBytes("UTF-8"));
			System.setProperty("risesdk.config", config.getAbsolutePath());
			assertEquals("sand", themes(weatherPage()));
		} finally {
			server.stop(); // the shared stand-in is pointed at again after the test
		}
	}
}
