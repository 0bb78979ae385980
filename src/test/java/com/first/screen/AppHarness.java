package com.first.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.first.screen.dialog.ListenDialog;
import com.first.screen.service.ScreenService;
import com.solo.cm.go.screen.lock.R;
import com.standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app as one whole under Robolectric: the stand-in server answers the hosts the app
 * calls (through the JVM proxy settings), RiseSdk reads the sample remote config, and every
 * service intent the app sends is delivered to the one real ScreenService.
 */
public class AppHarness {

	private static StandInServer sServer;
	private ServiceController<ScreenService> mService;
	private int mStartId;

	/**
	 * Points the app at the stand-ins; gives the system settings a device always holds and
	 * Robolectric starts without.
	 */
	public AppHarness() {
		newProcess();
		pointAtStandIns();
		Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
	}

	/** Starts the stand-in server once per JVM and points the JVM and RiseSdk at it. */
	public static synchronized void pointAtStandIns() {
		if (sServer == null) {
			try {
				sServer = StandInServer.start(new File("stubs/standin-data.json"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		StandInServer.useAsProxy(sServer);
		System.setProperty("risesdk.config", new File("stubs/risesdk-config.json").getAbsolutePath());
	}

	/**
	 * Robolectric gives each test a fresh application but keeps static fields, where a device
	 * starts each process afresh: drops the slide-up tool's singleton, which holds the window of
	 * an earlier test. Each harness starts so.
	 */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(ListenDialog.class, "mInstance", null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The one real ScreenService, created on first use as the system would. */
	public ScreenService service() {
		if (mService == null) {
			mService = Robolectric.buildService(ScreenService.class).create();
			idle();
		}
		return mService.get();
	}

	/** Delivers every service intent sent so far (and those they send) to the ScreenService. */
	public void deliverServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			service();
			mService.withIntent(intent).startCommand(0, ++mStartId);
			idle();
		}
	}

	/** Sends one ScreenService action as the app's own code does, and delivers it. */
	public void send(String action) {
		app().startService(new Intent(app(), ScreenService.class).setAction(action));
		deliverServices();
	}

	/** The latest dialog on screen that matches, or null. */
	public static Dialog showing(Predicate<Dialog> which) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && which.test(shown.get(i))) return shown.get(i);
		}
		return null;
	}

	/** The lock screen (MainLockDialog's window) when it shows, or null. */
	public static Dialog lock() {
		return showing(d -> d.findViewById(R.id.dialog_viewpager) != null);
	}

	/** Runs the main looper until done or 5 s pass, for work on other threads (network, queries). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Draws a view tree (a window's decor view) into target/screens/NAME.png. */
	public static void screenshot(View root, String name) throws Exception {
		idle();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static void screenshot(Dialog dialog, String name) throws Exception {
		screenshot(dialog.getWindow().getDecorView(), name);
	}
}
