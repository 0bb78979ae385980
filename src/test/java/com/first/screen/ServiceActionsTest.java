/*
 * Robolectric tests that send each ScreenService action through AppHarness and check what it
 * changed on the device: settings values, Wi-Fi and ringer state, broadcasts sent, activities
 * started, media players and the lock dialogs. A fake MediaStore provider serves three songs, and
 * ShadowMediaPlayer is given media info for each song's URI. A create listener collects every
 * player, so the newest player is the last entry in the list. HeldCamera makes opening the camera
 * fail while its flag is set. The binder from onBind reads the playback state and the current song
 * between actions.
 */
package com.first.screen;

import static com.first.screen.AppHarness.app;
import static com.first.screen.AppHarness.idle;
import static com.first.screen.AppHarness.lock;
import static com.first.screen.AppHarness.showing;
import static com.first.screen.service.ScreenService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.first.screen.dialog.ListenDialog;
import com.first.screen.dialog.WindowDialog;
import com.first.screen.service.ScreenService;
import com.first.screen.util.FlashLight;
import com.first.screen.util.MusicPlayController.State;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/** The ScreenService actions, each sent as the app sends it and delivered to the service. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionsTest {

	/**
	 * Sends the actions and hands started services to the service; shared by both tests.
	 */
	private final AppHarness harness = new AppHarness();
	/**
	 * Both managers are fetched once and read after the actions, so the checks see the state the
	 * service left.
	 */
	private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);


	/**
	 * Settings are read back as strings so that "0" and "1" can be compared directly.
	 */
	private static String setting(String key) {
		return Settings.System.getString(app().getContentResolver(), key);
	}

	private static String global(String key) {
		return Settings.Global.getString(app().getContentResolver(), key);
	}

	/** The device's camera, held by another app while {@code held} is set. */
	@Implements(Camera.class)
	public static class HeldCamera extends ShadowCamera {
		/**
		 * Static, because the shadow's static open reads it; the test sets it back to false right
		 * after the toggle it affects.
		 */
		static boolean held;

		@Implementation
		protected static Camera open() {
			// An open failure here stands in for another app holding the camera, so the torch
			// toggle cannot light it.
			if (held) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open();
		}
	}

	private static DataSource song(int row) {
		// Song row 0 to 2 maps to media id row + 1, matching the cursor's _id column; for example,
		// row 2 gives the external audio URI ending in "3".
		return DataSource.toDataSource(app(), Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + (row + 1)));
	}

	private static boolean sent(String action) {
		// Scans every broadcast recorded since the start or since the last clearBroadcastIntents,
		// so the test clears the list before checking a repeated action.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) return true;
		}
		return false;
	}

	/** Every action, in the order a user meets them; the songs are three on the device. */
	@Test
	@Config(shadows = HeldCamera.class)
	public void serviceActions() throws Exception {
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// Registers the phone's shadow for the default data subscription id, so a lookup by that
		// id returns the same manager.
		shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
		// The flash feature must be reported for the flashlight toggle to act.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// Wi-Fi starts off so that the first toggle is expected to turn it on.
		wifi.setWifiEnabled(false);
		final List<String> titles = Arrays.asList("Alpha", "Bravo", "Charlie");
		final MatrixCursor songs = new MatrixCursor(new String[] { "_id", "title", "artist" });
		for (int i = 0; i < 3; i++) {
			songs.addRow(new Object[] { i + 1, titles.get(i), "Artist " + i });
			// 240000 ms length with no preparation delay, so each song prepares at once.
			ShadowMediaPlayer.addMediaInfo(song(i), new ShadowMediaPlayer.MediaInfo(240000, 0));
		}
		// Every query gets the same three-row cursor, whatever the URI or selection.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return songs; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each new player is recorded, so players.get(players.size() - 1) is the one the service
		// made most recently.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ScreenService.ScreenLocalBinder binder = (ScreenService.ScreenLocalBinder) harness.service().onBind(new Intent());
		// The cursor's position leaves -1 only once the service has read it, which shows the song
		// list has been loaded.
		AppHarness.waitFor(() -> songs.getPosition() >= 0); // queried in the background; starts on a random song

		// Bluetooth's starting state is kept because the toggle is checked against it.
		boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
		for (String action : new String[] { ACTION_WIFI_TOGGLE, ACTION_BLUETOOTH_TOGGLE, ACTION_ROTATION_TOGGLE,
				ACTION_AIRPLANE_MODE_TOGGLE, ACTION_NODISTURB_TOGGLE, ACTION_NETWORK_TOGGLE, ACTION_FLASHLIGHT_TOGGLE }) {
			harness.send(action);
		}
		assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
		assertEquals(!bluetooth, BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals("1", setting(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals("1", global(Settings.Global.AIRPLANE_MODE_ON));
		assertTrue(sent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		// One toggle moves the ringer from its starting mode to vibrate; the second toggle later
		// returns it to normal.
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		// Mobile data is off, and its hidden setter is gone on this platform: the data settings open.
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		// Only the ON broadcast has been sent at this point, because the flashlight was toggled
		// once.
		assertTrue(sent(FlashLight.ACTION_FLASHLIHGT_ON) && !sent(FlashLight.ACTION_FLASHLIHGT_OFF));
		harness.send(ACTION_WIFI_TOGGLE);
		harness.send(ACTION_NODISTURB_TOGGLE);
		harness.send(ACTION_FLASHLIGHT_TOGGLE);
		assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(sent(FlashLight.ACTION_FLASHLIHGT_OFF));
		// While another app holds the camera the torch stays off; once it is free, the next toggle lights it.
		HeldCamera.held = true;
		// With the camera held, this toggle produces no ON broadcast.
		harness.send(ACTION_FLASHLIGHT_TOGGLE);
		HeldCamera.held = false;
		shadowOf(app()).clearBroadcastIntents();
		harness.send(ACTION_FLASHLIGHT_TOGGLE);
		assertTrue(sent(FlashLight.ACTION_FLASHLIHGT_ON));

		// Music, told through the binder; next and previous wrap around the songs (REPEAT mode).
		assertNull(binder.getPlayingSongInfo());
		harness.send(ACTION_PLAY);
		assertEquals(State.Playing, binder.getPlaybackState());
		assertTrue(players.get(players.size() - 1).isPlaying());
		int at = titles.indexOf(binder.getPlayingSongInfo().getString("SongName"));
		for (int i = 1; i <= 6; i++) {
			harness.send(i <= 3 ? ACTION_NEXT : ACTION_PREVIOUS);
			// Worked example with at = 1: three NEXT actions give indexes 2, 0, 1, then three
			// PREVIOUS actions give (1+2)%3 = 0, then 2, then 1, ending back on the starting song.
			assertEquals(titles.get((at + (i <= 3 ? i : 6 - i)) % 3), binder.getPlayingSongInfo().getString("SongName"));
		}
		// Cursor row i carries "Artist " + i, and the loop ends on row at.
		assertEquals("Artist " + at, binder.getPlayingSongInfo().getString("ArtistName"));
		harness.send(ACTION_PAUSE);
		assertEquals(State.Paused, binder.getPlaybackState());
		assertFalse(players.get(players.size() - 1).isPlaying());
		harness.send(ACTION_PLAY);
		assertTrue(players.get(players.size() - 1).isPlaying());
		harness.send(ACTION_STOP);
		assertEquals(State.Stopped, binder.getPlaybackState());
		assertNull(binder.getPlayingSongInfo());
		// Next while paused plays the next song, not the paused one.
		harness.send(ACTION_PLAY);
		harness.send(ACTION_PAUSE);
		harness.send(ACTION_NEXT);
		// The paused song was at, so NEXT builds a new player on the song after it.
		assertEquals(song((at + 1) % 3), shadowOf(players.get(players.size() - 1)).getDataSource());
		assertTrue(players.get(players.size() - 1).isPlaying());
		// Stopped while the next song still prepares (1 s), it stays stopped.
		for (int i = 0; i < 3; i++) {
			// Each song now takes 1000 ms to prepare, so the STOP below arrives before preparation
			// ends.
			ShadowMediaPlayer.addMediaInfo(song(i), new ShadowMediaPlayer.MediaInfo(240000, 1000));
		}
		harness.send(ACTION_NEXT);
		harness.send(ACTION_STOP);
		// Running the main looper on by one second lets preparation finish, yet the state must
		// stay Stopped.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(State.Stopped, binder.getPlaybackState());
		assertNull(binder.getPlayingSongInfo());
		// A song whose file is gone plays nothing, and its player is let go.
		ShadowMediaPlayer.addException(song((at + 2) % 3), new IOException("removed"));
		harness.send(ACTION_PLAY);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());

		// Unregistered, screen-off shows nothing; registered again (the lock switch stores
		// setting_screencheck as it sends the action), screen-off shows the lock.
		harness.send(ACTION_UNREGISTER_SCREEN_RECEIVER);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(lock());
		// The flag is stored and saved before the register action is sent.
		StorageUtil.putDB("setting_screencheck", true);
		StorageUtil.saveDB();
		harness.send(ACTION_REGISTER_SCREEN_RECEIVER);
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Dialog lock = lock();

		// The rocket loses its red dot when tapped; the rocket timer brings it back when it fires (60 s).
		ImageView rocket = (ImageView) lock.findViewById(R.id.dialoglaughing_rocket);
		lock.findViewById(R.id.dialoglayout_laughing_rocket).performClick();
		assertEquals(R.drawable.ls_roll_rocket, shadowOf(rocket.getDrawable()).getCreatedFromResId());
		harness.send(ACTION_ROCKET_TIMER);
		((TimerTask) getField(getField(harness.service(), "lockDlg"), "timermask")).run();
		idle();
		assertEquals(R.drawable.ls_roll_rocket_redpot, shadowOf(rocket.getDrawable()).getCreatedFromResId());

		app().startService(new Intent(app(), ScreenService.class).setAction(ACTION_CHANGELOCKBG)
				.putExtra("screenpaperid", R.drawable.beijing));
		harness.deliverServices();
		assertEquals(R.drawable.beijing, shadowOf(lock.findViewById(R.id.dialog_wall).getBackground()).getCreatedFromResId());

		harness.send(ACTION_OPEN_WINDOWDIALOG);
		assertTrue(showing(d -> d instanceof WindowDialog).findViewById(R.id.dialog_tool_flashlight) != null);
		// The slide-up tool follows the stored switch.
		ListenDialog slideUp = ListenDialog.createInstance(app());
		StorageUtil.putDB("tooluse", false);
		StorageUtil.saveDB();
		harness.send(ACTION_DISMISS_LISTENDIALOG);
		assertFalse(slideUp.isShowing());
		StorageUtil.putDB("tooluse", true);
		StorageUtil.saveDB();
		harness.send(ACTION_CREATE_LISTENDIALOG);
		assertTrue(slideUp.isShowing());

		// With no app-lock app on the device, the app-lock tool opens its store page.
		harness.send(ACTION_OPENAPPLOCK);
		assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("details?id=com.privacy.lock"));

		// Close-dialog variants, sent from the open password pad: lock and pad close, the target opens.
		PackageInfo appLock = new PackageInfo();
		// An installed app-lock package with a launcher activity lets the app-lock variant below
		// open it, instead of the store page seen above.
		appLock.packageName = "com.privacy.lock.demo";
		shadowOf(app().getPackageManager()).installPackage(appLock);
		ComponentName main = new ComponentName(appLock.packageName, appLock.packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
		// Each row pairs a close action with a fragment that the opened intent's URI string must
		// contain.
		String[][] variants = {
				{ ACTION_CLOSEDIALOG_BYCAMERA, "action=" + MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA },
				{ ACTION_CLOSEDIALOG_BYCLOCK, "action=android.intent.action.SET_ALARM" },
				{ ACTION_CLOSEDIALOG_BYCACULATOR, "component=com.android.calculator2/.Calculator" },
				{ ACTION_CLOSEDIALOG_BYGPS, "action=" + Settings.ACTION_LOCATION_SOURCE_SETTINGS },
				{ ACTION_CLOSEDIALOG_BYCALLING, "action=android.intent.action.DIAL" },
				{ ACTION_CLOSEDIALOG_BYAPPLOCK, "component=com.privacy.lock.demo/.Main" },
				{ ACTION_CLOSEDIALOG_BYURL, "details?id=com.standin.locktheme.ocean#" } };
		for (String[] v : variants) {
			// The previous variant closed the lock, so it is shown again and the password pad
			// opened on top of it, found by its mask tag.
			harness.send(ACTION_SETTING);
			lock = lock();
			harness.send(ACTION_OPENPASSWORDDIALOG);
			Dialog pad = showing(d -> d.getWindow().getDecorView().findViewWithTag("password_mask") != null);
			app().startService(new Intent(app(), ScreenService.class).setAction(v[0])
					.putExtra("URL", "com.standin.locktheme.ocean").putExtra("URL2", "com.standin.locktheme.ocean|x"));
			harness.deliverServices();
			assertFalse(v[0], lock.isShowing() || pad.isShowing());
			String opened = shadowOf(app()).getNextStartedActivity().toUri(0);
			assertTrue(v[0] + " opened " + opened, opened.contains(v[1]));
		}
	}

	/** Wi-Fi moves only from steady states, the ringer never goes silent, the "0" rule. */
	@Test
	public void toggleRules() {
		// Neither in-between state is changed by the toggle.
		for (int state : new int[] { WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_DISABLING }) {
			shadowOf(wifi).setWifiState(state);
			harness.send(ACTION_WIFI_TOGGLE);
			assertEquals("Wi-Fi is left alone while it changes", state, wifi.getWifiState());
		}
		// Silent mode is not a step of the toggle; the next state is normal.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		harness.send(ACTION_NODISTURB_TOGGLE);
		assertEquals("silent goes to normal", AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Only "0" switches rotation or airplane mode on; any other value switches it off.
		Settings.System.putString(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "2");
		Settings.Global.putString(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, "2");
		harness.send(ACTION_ROTATION_TOGGLE);
		harness.send(ACTION_AIRPLANE_MODE_TOGGLE);
		assertEquals("0", setting(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals("0", global(Settings.Global.AIRPLANE_MODE_ON));
	}
}
