/*
 * Robolectric tests that drive the password settings screen and the numeric pad through real
 * clicks and touches, then read the outcome from the default shared preferences, the latest toast,
 * the pad's notice text and the background of its dots. openPad builds a fresh NumpwActivity into
 * mPad, and type, enter, notice and green all act on that latest pad, so they must follow an
 * openPad call. storePassword seeds the stored password and its check flag before a pad is opened,
 * so the new pad starts in the state those values select.
 */
package com.first.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.first.screen.activity.NumpwActivity;
import com.first.screen.activity.PassWordActivity;
import com.solo.cm.go.screen.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** PassWordActivity and NumpwActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Indexed by digit value, so KEYS[d] is the key for digit d; the order must stay 0 to 9 for
	 * type to press the right keys.
	 */
	private static final int[] KEYS = { R.id.numpw_key0, R.id.numpw_key1, R.id.numpw_key2, R.id.numpw_key3,
			R.id.numpw_key4, R.id.numpw_key5, R.id.numpw_key6, R.id.numpw_key7, R.id.numpw_key8, R.id.numpw_key9 };
	/**
	 * The six entry dots, first dot at index 0; green takes an index from 0 to 5.
	 */
	private static final int[] DOTS = { R.id.numpw_pot1, R.id.numpw_pot2, R.id.numpw_pot3, R.id.numpw_pot4,
			R.id.numpw_pot5, R.id.numpw_pot6 };

	/**
	 * Replaced by every openPad call; earlier pads are not closed by the test, so the checks only
	 * ever read the newest one.
	 */
	private Activity mPad;

	/**
	 * The store the tests seed with storePassword and read back to see what the pad saved under
	 * "password" and "setting_passwordcheck".
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(AppHarness.app());
	}

	private static void storePassword(String password) {
		// commit writes synchronously, so a pad opened on the next line already sees the password
		// and the check flag set to true.
		prefs().edit().putString("password", password).putBoolean("setting_passwordcheck", true).commit();
	}

	/** Opens the pad as PassWordActivity does: its switch (false) or its change row (true). */
	private void openPad(boolean change) {
		// setup runs the activity through create, start and resume, so it has read the stored
		// state before any key is pressed; the extra selects the close path (false) or the change
		// path (true).
		mPad = Robolectric.buildActivity(NumpwActivity.class,
				new Intent(AppHarness.app(), NumpwActivity.class).putExtra("changeorclose", change)).setup().get();
	}

	/** Types the digits, then presses next (or ok). */
	private void enter(String digits) {
		type(digits);
		mPad.findViewById(R.id.numpw_next).performClick();
	}

	private void type(String digits) {
		for (char c : digits.toCharArray()) {
			// c - '0' turns a digit character into its key index, for example '7' gives KEYS[7]; a
			// non-digit character would fall outside the array and throw.
			mPad.findViewById(KEYS[c - '0']).performClick();
		}
	}

	private String notice() {
		return ((TextView) mPad.findViewById(R.id.numpw_notice)).getText().toString();
	}

	private boolean green(int dot) {
		// Each load of a drawable is a new object, so the test compares their shared ConstantState
		// to tell whether the dot currently shows the green pot.
		return mPad.findViewById(DOTS[dot]).getBackground().getConstantState()
				== mPad.getDrawable(R.drawable.ls_password_keyboard_greenpot).getConstantState();
	}

	@Test
	public void passwordTypeShowsStateAndOpensPad() {
		ActivityController<PassWordActivity> controller = Robolectric.buildActivity(PassWordActivity.class).setup();
		PassWordActivity activity = controller.get();
		TextView row = (TextView) activity.findViewById(R.id.change_num_password_tv);
		// No password is stored yet, so the row offers to create one.
		assertEquals(activity.getString(R.string.create_num_password), row.getText().toString());
		activity.findViewById(R.id.passwordtype_switch).performClick();
		Intent pad = shadowOf(activity).getNextStartedActivity();
		assertEquals(NumpwActivity.class.getName(), pad.getComponent().getClassName());
		assertFalse(pad.getBooleanExtra("changeorclose", true));

		// The stored password only shows on the row after the activity is paused and resumed.
		storePassword("1234");
		controller.pause().resume();
		assertEquals(activity.getString(R.string.change_num_password), row.getText().toString());
		View change = activity.findViewById(R.id.change_num_password_layout);
		// The change row is reached with a touch down and a touch up 50 ms later at the same
		// point, rather than with performClick.
		change.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		change.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		pad = shadowOf(activity).getNextStartedActivity();
		assertEquals(NumpwActivity.class.getName(), pad.getComponent().getClassName());
		assertTrue(pad.getBooleanExtra("changeorclose", false));
	}

	@Test
	public void numberPadSetsPasswordInTwoSteps() {
		openPad(false);
		type("1234");
		// Four digits light the dot at index 3, the fourth.
		assertTrue(green(3));
		// The first press of next keeps the digits and switches the notice to the confirmation
		// prompt.
		mPad.findViewById(R.id.numpw_next).performClick();
		assertEquals(mPad.getString(R.string.confirm_password), notice());
		enter("1234");
		assertEquals(mPad.getString(R.string.set_numpw_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs().getString("password", null));
		assertTrue(prefs().getBoolean("setting_passwordcheck", false));
		assertTrue(mPad.isFinishing());
	}

	/** Too short, mismatch, the dots; with one set: wrong, close with the right one, change. */
	@Test
	public void numberPadRefusesAndChecksOldPassword() {
		openPad(false);
		type("12");
		assertTrue(green(0) && green(1) && !green(2));
		// A single delete leaves neither dot lit, so the whole entry is cleared and the next enter
		// starts empty.
		mPad.findViewById(R.id.numpw_delete).performClick();
		assertFalse(green(0) || green(1));
		// Three digits are refused and the pad stays on its first step.
		enter("123");
		assertEquals(mPad.getString(R.string.input_at_least_four_numbers), ShadowToast.getTextOfLatestToast());
		assertEquals(mPad.getString(R.string.set_your_numpw), notice());
		mPad.findViewById(R.id.numpw_delete).performClick();
		enter("1234");
		// The confirmation differs from the first entry, so nothing is stored and the pad stays
		// open.
		enter("1235");
		assertEquals(mPad.getString(R.string.input_different_from_past), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("setting_passwordcheck", false));
		assertFalse(mPad.isFinishing());

		storePassword("1234");
		// With a stored password and the close path, the pad first asks for the password already
		// in use.
		openPad(false);
		assertEquals(mPad.getString(R.string.input_used_password), notice());
		enter("9999");
		assertEquals(mPad.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the check on; the right one turns it off and finishes the pad.
		assertTrue(prefs().getBoolean("setting_passwordcheck", false));
		enter("1234");
		assertEquals(mPad.getString(R.string.setting_successful), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("setting_passwordcheck", true));
		assertTrue(mPad.isFinishing());

		storePassword("1234");
		openPad(true);
		// The change path checks the old password first, and the check stays on throughout.
		enter("1234");
		assertTrue("on until a new one is set", prefs().getBoolean("setting_passwordcheck", false));
		enter("5678");
		enter("5679");
		assertTrue(prefs().getBoolean("setting_passwordcheck", false));
		// After the mismatch the pad still holds 5678 from the first entry, so one more matching
		// entry stores it.
		enter("5678");
		assertEquals("5678", prefs().getString("password", null));
		assertTrue(prefs().getBoolean("setting_passwordcheck", false));
		assertTrue(mPad.isFinishing());
	}
}
