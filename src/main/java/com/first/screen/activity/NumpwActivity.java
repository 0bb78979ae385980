/*
 * Runs a numeric-password screen that can create a password, replace the stored one after checking
 * it, or check it and then turn password checking off. The digit keys append to a hidden text
 * view. After each click, the length of that text decides which dot lights and whether the next
 * button is grey. Which branch a next press takes depends on the stored "setting_passwordcheck"
 * flag, the "changeorclose" extra, NpOldPasswordChecked and step. onResume resets all of these, so
 * a half-done entry does not survive leaving the screen.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

public class NumpwActivity extends Activity implements View.OnClickListener {
	private LinearLayout Npback = null;
	private Button Npkey0 = null;
	private Button Npkey1 = null;
	private Button Npkey2 = null;
	private Button Npkey3 = null;
	private Button Npkey4 = null;
	private Button Npkey5 = null;
	private Button Npkey6 = null;
	private Button Npkey7 = null;
	private Button Npkey8 = null;
	private Button Npkey9 = null;
	private TextView Nptext = null;
	private TextView Npnotice = null;
	private ImageView Npdelete = null;
	private ImageView Nppot1 = null;
	private ImageView Nppot2 = null;
	private ImageView Nppot3 = null;
	private ImageView Nppot4 = null;
	private ImageView Nppot5 = null;
	private ImageView Nppot6 = null;
	private Button Npnext = null;
	private Button Npstep1 = null;
	private Button Npstep2 = null;
	private Button Npstep3 = null;

	/**
	 * The step-1 entry, kept so the step-2 entry can be compared with it; onResume and a back
	 * press at step 2 empty it.
	 */
	private String NpFirstPassword;
	/**
	 * Taken from the "changeorclose" extra. True sends a matched old password on to entering a new
	 * one, false switches checking off once the old password matches. It is ignored when no
	 * password is stored.
	 */
	private boolean NphandlePassword;
	/**
	 * Set once the stored password has matched in change mode; from then on, next presses go down
	 * the create path instead of the check path.
	 */
	private boolean NpOldPasswordChecked;

	/**
	 * 1 is the first entry, 2 the confirmation, and 3 is set just before finish(); onClick and
	 * onBackPressed act only on these values.
	 */
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StorageUtil.initDB(this);
		setContentView(R.layout.ls_setting_numpw);
		init();
		setTypeFace();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent must carry an extras bundle; both launchers in PassWordActivity put
		// "changeorclose".
		NphandlePassword = getIntent().getExtras().getBoolean("changeorclose");
		// A stored password exists, so the prompt asks for that password before anything else.
		if (StorageUtil
				.getDB("setting_passwordcheck", false)) {
			Npnotice.setText(R.string.input_used_password);
		}
		// Every return to the screen starts again at step 1 with the old-password check undone, so
		// a match from an earlier visit does not count.
		step = 1;
		NpOldPasswordChecked = false;
		Npstep1.setBackgroundResource(R.drawable.ls_password_keyboard_yellow);
		Npstep2.setBackgroundResource(R.drawable.ls_password_keyboard_white);

		NpFirstPassword = "";
		Nptext.setText("");
		Npnext.setBackgroundResource(R.drawable.ls_numpw_next);
		Npnext.setText(R.string.next);
		cleanPot();
	}

	public void init() {

		Npback = (LinearLayout) findViewById(R.id.numpw_topback_layout);
		Npkey0 = (Button) findViewById(R.id.numpw_key0);
		Npkey1 = (Button) findViewById(R.id.numpw_key1);
		Npkey2 = (Button) findViewById(R.id.numpw_key2);
		Npkey3 = (Button) findViewById(R.id.numpw_key3);
		Npkey4 = (Button) findViewById(R.id.numpw_key4);
		Npkey5 = (Button) findViewById(R.id.numpw_key5);
		Npkey6 = (Button) findViewById(R.id.numpw_key6);
		Npkey7 = (Button) findViewById(R.id.numpw_key7);
		Npkey8 = (Button) findViewById(R.id.numpw_key8);
		Npkey9 = (Button) findViewById(R.id.numpw_key9);

		Nptext = (TextView) findViewById(R.id.numpw_hide_text);
		Npnotice = (TextView) findViewById(R.id.numpw_notice);

		Npdelete = (ImageView) findViewById(R.id.numpw_delete);
		Nppot1 = (ImageView) findViewById(R.id.numpw_pot1);
		Nppot2 = (ImageView) findViewById(R.id.numpw_pot2);
		Nppot3 = (ImageView) findViewById(R.id.numpw_pot3);
		Nppot4 = (ImageView) findViewById(R.id.numpw_pot4);
		Nppot5 = (ImageView) findViewById(R.id.numpw_pot5);
		Nppot6 = (ImageView) findViewById(R.id.numpw_pot6);

		Npnext = (Button) findViewById(R.id.numpw_next);
		Npstep1 = (Button) findViewById(R.id.first_step_bt1);
		Npstep2 = (Button) findViewById(R.id.first_step_bt2);
		Npstep3 = (Button) findViewById(R.id.first_step_bt3);

		// Returning true takes the whole gesture: the bar darkens on press, and on release it
		// clears and closes the screen.
		Npback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Npback.setBackgroundColor(Color.argb(50, 0, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					Npback.setBackgroundColor(Color.argb(0, 0, 0, 0));
					finish();
					break;
				}
				return true;
			}
		});

		Npkey0.setOnClickListener(this);
		Npkey1.setOnClickListener(this);
		Npkey2.setOnClickListener(this);
		Npkey3.setOnClickListener(this);
		Npkey4.setOnClickListener(this);
		Npkey5.setOnClickListener(this);
		Npkey6.setOnClickListener(this);
		Npkey7.setOnClickListener(this);
		Npkey8.setOnClickListener(this);
		Npkey9.setOnClickListener(this);
		Npdelete.setOnClickListener(this);
		Npnext.setOnClickListener(this);
	}

	private void setTypeFace() {
		Typeface type = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");
		Npkey0.setTypeface(type);
		Npkey1.setTypeface(type);
		Npkey2.setTypeface(type);
		Npkey3.setTypeface(type);
		Npkey4.setTypeface(type);
		Npkey5.setTypeface(type);
		Npkey6.setTypeface(type);
		Npkey7.setTypeface(type);
		Npkey8.setTypeface(type);
		Npkey9.setTypeface(type);
		Npnext.setTypeface(type);
		Npstep1.setTypeface(type);
		Npstep2.setTypeface(type);
		Npstep3.setTypeface(type);
	}

	@Override
	public void onClick(View v) {
		// Step 3 is set only just before finish(), so no click is handled after a password has
		// been saved.
		if (step == 1 || step == 2) {
			switch (v.getId()) {
			// Digits are appended with no cap; past six digits, no further dot lights.
			case R.id.numpw_key1:
				Nptext.setText(Nptext.getText() + "1");
				break;
			case R.id.numpw_key2:
				Nptext.setText(Nptext.getText() + "2");
				break;
			case R.id.numpw_key3:
				Nptext.setText(Nptext.getText() + "3");
				break;
			case R.id.numpw_key4:
				Nptext.setText(Nptext.getText() + "4");
				break;
			case R.id.numpw_key5:
				Nptext.setText(Nptext.getText() + "5");
				break;
			case R.id.numpw_key6:
				Nptext.setText(Nptext.getText() + "6");
				break;
			case R.id.numpw_key7:
				Nptext.setText(Nptext.getText() + "7");
				break;
			case R.id.numpw_key8:
				Nptext.setText(Nptext.getText() + "8");
				break;
			case R.id.numpw_key9:
				Nptext.setText(Nptext.getText() + "9");
				break;
			case R.id.numpw_key0:
				Nptext.setText(Nptext.getText() + "0");
				break;
			// Delete clears the whole entry rather than one digit, so every dot resets too.
			case R.id.numpw_delete:
				Nptext.setText("");
				cleanPot();
				break;
			case R.id.numpw_next:
				// Check path: a password is stored and has not yet matched during this visit.
				if (StorageUtil.getDB("setting_passwordcheck",
						false) && !NpOldPasswordChecked) {
					// On a match in change mode the field clears and NpOldPasswordChecked becomes
					// true, so the next press of next falls through to the create branch at step
					// 1.
					if (NphandlePassword) {
						if (step == 1) {
							if (Nptext
									.getText()
									.toString()
									.equals(StorageUtil
											.getDB("password",
													"")) == true) {
								NpOldPasswordChecked = true;
								Npnotice.setText("请输入新密码");
								Nptext.setText("");
								cleanPot();
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.password_incorrect),
										Toast.LENGTH_LONG).show();
								Nptext.setText("");
								cleanPot();
							}
						}
					} else {
						// Close mode: a match clears the check flag, saves it and finishes; the
						// stored "password" value is left in place.
						if (step == 1) {
							if (Nptext
									.getText()
									.toString()
									.equals(StorageUtil
											.getDB("password",
													"")) == true) {
								StorageUtil.putDB(
										"setting_passwordcheck",
										false);
								StorageUtil.saveDB();
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.setting_successful),
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(),
										getString(R.string.password_incorrect),
										Toast.LENGTH_LONG).show();
								Nptext.setText("");
								cleanPot();
							}
						}
					}
				} else {
					// Create path. At step 1 at least four digits are needed: "123" only shows a
					// toast and stays, while "1234" is kept as the first entry and moves to
					// confirmation.
					if (step == 1) {
						if (Nptext.getText().length() >= 4) {
							NpFirstPassword = Nptext.getText().toString();
							Npnotice.setText(R.string.confirm_password);
							// Called before step changes, because changeStepIMG picks the
							// highlight from the step being left (1 moves it to the second label).
							changeStepIMG(step);
							Nptext.setText("");
							cleanPot();
							Npnext.setText(R.string.step_ok);
							step = 2;
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.input_at_least_four_numbers,
									Toast.LENGTH_SHORT).show();
						}
					} else if (step == 2) {
						// On a match the password and a true check flag are written, and saveDB
						// persists them.
						if (NpFirstPassword.equals(Nptext.getText().toString())) {
							StorageUtil.putDB("password",
									NpFirstPassword);
							StorageUtil.putDB(
									"setting_passwordcheck",
									true);
							StorageUtil.saveDB();
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.set_numpw_success),
									Toast.LENGTH_LONG).show();
							// With step still 2, this highlights the third label; step becomes 3
							// and the screen closes.
							changeStepIMG(step);
							step = 3;

							Nptext.setText("");
							cleanPot();
							finish();
						} else {
							// On a mismatch the flag is written as NpOldPasswordChecked: true
							// after a checked change, false during a fresh create. step stays 2
							// and NpFirstPassword is kept, so the retry is compared with the same
							// first entry.
							StorageUtil.putDB(
									"setting_passwordcheck",
									NpOldPasswordChecked);
							StorageUtil.saveDB();
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.input_different_from_past),
									Toast.LENGTH_LONG).show();
							Nptext.setText("");
							cleanPot();
						}
					}
				}
				break;
			}

			// Runs after every handled click, next and delete included. Only the dot for the
			// current length is set; earlier dots keep their green from earlier clicks. For
			// example, typing a third digit lights dot 3 while dots 1 and 2 are already green.
			int len = Nptext.length();
			if (len == 1) {
				Nppot1.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			} else if (len == 2) {
				Nppot2.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			} else if (len == 3) {
				Nppot3.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			} else if (len == 4) {
				Nppot4.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			} else if (len == 5) {
				Nppot5.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			} else if (len == 6) {
				Nppot6.setBackgroundResource(R.drawable.ls_password_keyboard_greenpot);
			}
			// For example, after delete the length is 0, so next turns grey; four or more digits
			// bring back its normal background.
			if (len >= 4) {
				Npnext.setBackgroundResource(R.drawable.ls_numpw_next);
			} else {
				Npnext.setBackgroundResource(R.drawable.ls_numpw_next_gray);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// At step 2, back returns to the first entry instead of leaving, and it drops the first
		// password and restores the step-1 highlight.
		if (step == 1) {
			super.onBackPressed();
		} else if (step == 2) {
			Npnotice.setText(R.string.set_your_numpw);
			Npstep1.setBackgroundResource(R.drawable.ls_password_keyboard_yellow);
			Npstep2.setBackgroundResource(R.drawable.ls_password_keyboard_white);
			Nptext.setText("");
			cleanPot();
			Npnext.setText(R.string.next);
			NpFirstPassword = "";
			step = 1;
		} else if (step == 3) {
			super.onBackPressed();
		}
	}

	/**
	 * Resets all six dots to white; this is called whenever the field is cleared, because onClick
	 * only ever lights dots and never unlights them.
	 */
	private void cleanPot() {
		Nppot1.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		Nppot2.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		Nppot3.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		Nppot4.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		Nppot5.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		Nppot6.setBackgroundResource(R.drawable.ls_password_keyboard_white);
	}

	/**
	 * Takes the step being left, not the one being entered.
	 */
	private void changeStepIMG(int step) {
		if (step == 1) {
			Npstep1.setBackgroundResource(R.drawable.ls_password_keyboard_white);
			Npstep2.setBackgroundResource(R.drawable.ls_password_keyboard_yellow);
		} else if (step == 2) {
			Npstep3.setBackgroundResource(R.drawable.ls_password_keyboard_yellow);
			Npstep2.setBackgroundResource(R.drawable.ls_password_keyboard_white);
		}
	}
}
