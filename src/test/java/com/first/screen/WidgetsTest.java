/*
 * Runs one Robolectric test over four widgets and one bitmap helper, using native graphics so that
 * views drawn into bitmaps can be checked pixel by pixel. Every step shares the main looper, which
 * the test advances by hand with idleFor so that timers and setting observers run. The clock is
 * checked while the lock page is open and again after it closes. find locates a widget inside a
 * view tree, and draw renders a view at a fixed size.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.first.screen.activity.MainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.BitmapCacheHelper;
import com.first.screen.widget.EmptyViewOfRecommendApp;
import com.first.screen.widget.MyDigitalClock;
import com.first.screen.widget.RoundProgressBar;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The widgets, each where the app shows it or made as its callers make it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {


	/**
	 * Searches depth-first, checking v itself before its children, and returns the first view of
	 * that type, or null if the tree holds none.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * Measures with EXACTLY specs and lays out at the origin, so the size does not depend on
	 * layout params. Pixel coordinates in the checks are therefore against a known w by h
	 * ARGB_8888 bitmap.
	 */
	private static Bitmap draw(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void widgets() throws Exception {
		// The lock page's clock: time, month/day and weekday, in 24 h, then 12 h.
		Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
		AppHarness harness = new AppHarness();
		harness.send(ScreenService.ACTION_SETTING);
		TextView clock = (TextView) find(AppHarness.lock().getWindow().getDecorView(), MyDigitalClock.class);
		Calendar now = Calendar.getInstance();
		// MONTH is zero-based, hence the +1; on 5 March, a Tuesday, date is "\n3/5 Tuesday".
		String date = "\n" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + " "
				+ String.format(Locale.US, "%tA", now);
		// Accepts one- or two-digit hours up to 24, so "7:30" and "23:59" both match ahead of the
		// date.
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("([01]?\\d|2[0-4]):\\d\\d" + date));
		Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
		// Lets the main looper deliver the setting change, so the clock can redraw before it is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(clock.getText().toString(), clock.getText().toString().matches("1?\\d:\\d\\d [AP]M" + date));
		harness.send(ScreenService.ACTION_CLOSEDIALOG);
		// Matches observers by enclosing class, so any inner observer class of MyDigitalClock
		// counts.
		assertFalse("the closed lock's clock stops watching the settings", shadowOf(app().getContentResolver())
				.getContentObservers(Settings.System.CONTENT_URI).stream().anyMatch(o -> o.getClass().getEnclosingClass() == MyDigitalClock.class));

		// The old lock page's hint: drawn, and its shine moves on its timer.
		View hint = LayoutInflater.from(app()).inflate(R.layout.main, null).findViewById(R.id.sliding_text);
		Bitmap first = draw(hint, 480, 48);
		int lit = 0;
		// Scans a 228 by 26 band, 5928 pixels, of which more than 100 must be non-transparent.
		for (int x = 72; x < 300; x++) {
			for (int y = 8; y < 34; y++) {
				if (Color.alpha(first.getPixel(x, y)) > 0) lit++;
			}
		}
		assertTrue("the hint text is drawn", lit > 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse("the shine has moved", draw(hint, 480, 48).sameAs(first));
		// On the old main screen it stops once the screen closes.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		hint = main.get().findViewById(R.id.sliding_text);
		// The activity is destroyed before the first frame is drawn, so both frames come after the
		// close, and any change between them would mean the timer still runs.
		main.pause().stop().destroy();
		first = draw(hint, 480, 48);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue("the shine stops with its screen", draw(hint, 480, 48).sameAs(first));

		// No recommended apps: "nothing to show" online, "wait for a network" offline.
		TextView empty = (TextView) new EmptyViewOfRecommendApp(app()).findViewById(R.id.empty_text);
		assertEquals(app().getString(R.string.data_is_empty), empty.getText().toString());
		// With no active network the widget counts as offline, and a new view is built after the
		// change.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		empty = (TextView) new EmptyViewOfRecommendApp(app()).findViewById(R.id.empty_text);
		assertEquals(app().getString(R.string.wait_for_network_connect), empty.getText().toString());

		// The boost ring at a quarter: the green arc from the top to the right, the pale ring elsewhere.
		RoundProgressBar bar = new RoundProgressBar(app(), null);
		bar.setProgress(25);
		// On a 60 by 60 ring, (30,5) is the top, (55,30) the right and (30,55) the bottom, which a
		// quarter arc leaves uncovered.
		Bitmap ring = draw(bar, 60, 60);
		assertEquals(Color.rgb(76, 217, 100), ring.getPixel(30, 5));
		assertEquals(Color.rgb(76, 217, 100), ring.getPixel(55, 30));
		int pale = ring.getPixel(30, 55);
		assertTrue(Color.alpha(pale) > 60 && Color.alpha(pale) < 120 && Color.red(pale) > 240);

		// A saved bitmap is a file that decodes again.
		Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		File file = new File(app().getCacheDir(), "saved.jpg");
		assertTrue(BitmapCacheHelper.saveBitmap(file, red));
		Bitmap back = BitmapFactory.decodeFile(file.getPath());
		assertEquals(20, back.getWidth());
		assertEquals(10, back.getHeight());
		// The centre pixel is checked against a tolerance rather than for exact red, because the
		// JPEG round trip is lossy.
		assertTrue(Color.red(back.getPixel(10, 5)) > 240 && Color.green(back.getPixel(10, 5)) < 20);
	}
}
