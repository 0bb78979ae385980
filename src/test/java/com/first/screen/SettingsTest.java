/*
 * Drives the settings screen with Robolectric. Each row is tapped with a synthetic touch down and
 * up, and the test checks the preference the tap flips, the dialog or activity it opens, and what
 * it does to the lock service, the vibrator and the media player. AppHarness supplies the
 * application, runs the main looper and delivers started services, so a tap is followed by idle or
 * deliverServices before its effects are asserted. Screen-off broadcasts probe whether the lock
 * receiver is registered, by checking which dialog ends up latest. The update check swaps the
 * risesdk.config system property and puts it back in a finally block.
 */
package com.first.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.first.screen.activity.NewSettingActivity;
import com.first.screen.activity.PassWordActivity;
import com.first.screen.dialog.ListenDialog;
import com.first.screen.dialog.SuggestionDialog;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** NewSettingActivity, and SuggestionDialog opened from its settings row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set by open() and read by tap(), so open() must run before any tap.
	 */
	private NewSettingActivity mActivity;

	private NewSettingActivity open() {
		// setup() runs the activity through its create, start and resume steps, so its rows and
		// listeners exist when this returns.
		mActivity = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
		return mActivity;
	}

	/** A finger down and up on the row, as its touch listener reads it. */
	private void tap(int id) {
		View row = mActivity.findViewById(id);
		// The events are sent straight to the row rather than through performClick, so the row's
		// touch listener handles them: a down at time 0, then an up 50 ms later, both at (1, 1).
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the work the listener posted to the main looper, so callers can assert its effects
		// right away.
		AppHarness.idle();
	}

	private static SharedPreferences prefs() {
		// The settings keys checked below are read from the application's default preferences.
		return PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
	}

	private static Dialog screenOff() {
		// Nothing here shows a dialog itself, so callers compare the returned dialog with the
		// previous latest one. The same one means no lock screen was shown.
		AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		AppHarness.idle();
		return ShadowDialog.getLatestDialog();
	}

	private static ListenDialog listenDialog() {
		// Returns the first ListenDialog among the shown dialogs, or null if there is none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ListenDialog) {
				return (ListenDialog) d;
			}
		}
		return null;
	}

	@Test
	public void settingsRowsDoTheirWork() throws Exception {
		AppHarness harness = new AppHarness();
		harness.service();
		open();
		// The version label shows the text the test expects for the app's versionName.
		assertEquals("Version 1.0", ((TextView) mActivity.findViewById(R.id.now_edition)).getText().toString());

		// Lock switch off: asks, and "yes" unregisters the screen receiver.
		tap(R.id.lock_screen_layout);
		// Turning the lock off asks first, so the latest dialog is the confirmation.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(mActivity.getString(R.string.confirm_close), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHarness.idle();
		// The "yes" button reaches the lock through a service start, so it only takes effect once
		// the harness delivers services.
		harness.deliverServices();
		// The default of true makes the assertion fail if the key was never written.
		assertFalse(prefs().getBoolean("setting_screencheck", true));
		// assertSame: after screen-off the confirmation is still the latest dialog, so no lock
		// dialog opened.
		assertSame("no lock screen while off", ask, screenOff());
		// Lock switch on: the screen receiver is registered again.
		tap(R.id.lock_screen_layout);
		harness.deliverServices();
		Dialog lock = screenOff();
		assertNotSame(ask, lock);
		assertTrue(lock.isShowing());
		// A new dialog that is showing and has the train view is the lock screen.
		assertTrue(lock.findViewById(R.id.train) != null);

		tap(R.id.setting_password_layout);
		assertEquals(PassWordActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

		tap(R.id.setting_vibrator_layout);
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// One tap vibrates for 100 ms and stores true; the second tap stores false.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
		assertTrue(prefs().getBoolean("setting_vibratorcheck", false));
		tap(R.id.setting_vibrator_layout);
		assertFalse(prefs().getBoolean("setting_vibratorcheck", true));

		DataSource train = DataSource.toDataSource("android.resource://" + mActivity.getPackageName() + "/" + R.raw.train);
		// The shadow player only accepts a data source that has registered media info, so the
		// train sound's resource URI is registered first.
		ShadowMediaPlayer.addMediaInfo(train, new ShadowMediaPlayer.MediaInfo());
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals. It holds the shadow of the last player created.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = shadow;
			}
		});
		tap(R.id.setting_voice_layout);
		// The voice row plays the raw train sound: the player is started on that exact URI.
		assertEquals(train, player[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertTrue(prefs().getBoolean("setting_voicecheck", false));
		// The second tap turns voice off. After the IOException is registered for the sound, the
		// third tap turns it on again and must still store true, even though no player can load
		// the sound.
		tap(R.id.setting_voice_layout);
		ShadowMediaPlayer.addException(train, new IOException("unreadable"));
		tap(R.id.setting_voice_layout);
		assertTrue("on without a player", prefs().getBoolean("setting_voicecheck", false));

		// The slide-up tool is on by default: the service shows it; the switch dismisses and recreates it.
		ListenDialog tool = listenDialog();
		assertTrue(tool.isShowing());
		tap(R.id.setting_tool_layout);
		harness.deliverServices();
		// Switching the tool off dismisses the same dialog instance, and switching it on shows
		// that instance again.
		assertFalse(tool.isShowing());
		assertFalse(prefs().getBoolean("tooluse", true));
		tap(R.id.setting_tool_layout);
		harness.deliverServices();
		assertTrue(tool.isShowing());

		tap(R.id.setting_suggestion_layout);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SuggestionDialog);
		ShadowDialog.getLatestDialog().dismiss();

		tap(R.id.setting_assessment_layout);
		// The rating row opens an ACTION_VIEW link ending in details?id= and the app's own
		// package.
		Intent store = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("details?id=" + mActivity.getPackageName()));
	}

	/** The update row: the remote `update` versionCode against the app's (1): newer (the sample's 2), same, missing. */
	@Test
	public void updateCheckFollowsRemoteVersion() throws Exception {
		// Index 0 is unused by the loop. The first click uses the config set by pointAtStandIns,
		// which has the newer versionCode 2. Then versionCode 1 equals the app's own, and "{}" has
		// no update entry; both must give the no-update toast.
		String[] configs = { null, "{\"update\":[{\"versionCode\":1,\"desc\":\"Old\"}]}", "{}" };
		AppHarness.pointAtStandIns();
		// Read after pointAtStandIns, so the finally block restores that value, or clears the
		// property if none was set.
		String saved = System.getProperty("risesdk.config");
		open();
		try {
			mActivity.findViewById(R.id.update_layout).performClick();
			AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(mActivity.getString(R.string.new_update), shadowOf(update).getTitle().toString());
			assertEquals("Version 1.1\nFive new themes.\nFaster unlocking.", shadowOf(update).getMessage().toString());
			for (int i = 1; i < configs.length; i++) {
				// Each case is written to its own temp file, and the property is pointed at that
				// file before the click reads it.
				File file = File.createTempFile("risesdk", ".json");
				file.deleteOnExit();
				FileWriter out = new FileWriter(file);
				out.write(configs[i]);
				out.close();
				System.setProperty("risesdk.config", file.getAbsolutePath());
				// Reset so the latest toast can only come from this click.
				ShadowToast.reset();
				Dialog before = ShadowDialog.getLatestDialog();
				mActivity.findViewById(R.id.update_layout).performClick();
				AppHarness.idle();
				// The latest dialog is unchanged, so no second update dialog opened.
				assertSame(before, ShadowDialog.getLatestDialog());
				assertEquals(mActivity.getString(R.string.no_new_update), ShadowToast.getTextOfLatestToast());
			}
		} finally {
			if (saved == null) {
				System.clearProperty("risesdk.config");
			} else {
				System.setProperty("risesdk.config", saved);
			}
		}
	}

	/** The suggestion row's dialog, with its four field cases. */
	@Test
	public void suggestionSendsOnlyWithBothFields() {
		open();
		new SuggestionDialog(mActivity).dismiss();
		tap(R.id.setting_suggestion_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = (EditText) dialog.findViewById(R.id.email_address);
		EditText text = (EditText) dialog.findViewById(R.id.suggestion_content);
		// The cases pair with the toasts in the next array: both fields filled gives send_success,
		// an empty address gives address_not_null, empty content gives content_nou_null, and both
		// empty gives input_content.
		String[][] cases = { { "me@mail.test", "Nice themes" }, { "", "Nice themes" }, { "me@mail.test", "" }, { "", "" } };
		int[] toasts = { R.string.send_success, R.string.address_not_null, R.string.content_nou_null, R.string.input_content };
		for (int i = 0; i < cases.length; i++) {
			// Cleared each round, so a log line from an earlier case cannot count for this one.
			ShadowLog.clear();
			email.setText(cases[i][0]);
			text.setText(cases[i][1]);
			dialog.findViewById(R.id.suggestion_submit).performClick();
			assertEquals(mActivity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			// Both fields are emptied after every submit, whether it failed or succeeded.
			assertEquals("", email.getText().toString());
			assertEquals("", text.getText().toString());
			boolean tracked = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiseSdk")) {
				// The tracked message joins the address and the content with no separator, after
				// "suggestion_content / ".
				tracked |= item.msg.contains("suggestion_content / me@mail.testNice themes");
			}
			// Only the first case, with both fields filled, logs the suggestion.
			assertEquals(i == 0, tracked);
		}
		email.setText("x");
		// Dismissing also clears the fields, so the "x" just typed is gone.
		dialog.dismiss();
		assertEquals("", email.getText().toString());
	}
}
