/*
 * Shows whether numeric-password checking is on and opens NumpwActivity in one of two modes. Each
 * onResume reads "setting_passwordcheck" again, so the switch image and label show what
 * NumpwActivity saved before it finished. The switch opens it with "changeorclose" false, which
 * creates a password or checks it before turning checking off. The change/create row opens it with
 * true, which creates a password or checks it before replacing it.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

public class PassWordActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private ImageView mPassWordSwitch = null;
	private LinearLayout mChangeOrCreateLayout = null;
	private RelativeLayout mBackLayout = null;
	private TextView mScreenPassword = null;
	private TextView mNumberPassword = null;
	private TextView mChangeOrCreateText = null;
	private TextView mRandomPasswordKeyboard = null;
	private TextView mGraphicalPassword = null;
	private TextView mChangeOrCreateGraphical = null;
	private TextView mHidePasswordPath = null;

	/**
	 * Cached copy of the stored check flag; getData refreshes it in onResume before checkTXT uses
	 * it.
	 */
	private boolean mIsPassWord;

	/**
	 * Applies the default bold face to the title, the number-password label and the change/create
	 * text.
	 */
	public void setTypeface() {
		Typeface type = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL);
		mScreenPassword.setTypeface(type);
		mNumberPassword.setTypeface(type);
		mChangeOrCreateText.setTypeface(type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StorageUtil.initDB(this);
		setContentView(R.layout.ls_setting_passwordtype);
		init();
		setTypeface();
	}

	private void init() {

		mScreenPassword = (TextView) findViewById(R.id.passwordtype_title);
		mNumberPassword = (TextView) findViewById(R.id.num_password);
		mChangeOrCreateText = (TextView) findViewById(R.id.change_num_password_tv);

		mPassWordSwitch = (ImageView) findViewById(R.id.passwordtype_switch);
		mPassWordSwitch.setOnClickListener(this);

		mChangeOrCreateLayout = (LinearLayout) findViewById(R.id.change_num_password_layout);
		mBackLayout = (RelativeLayout) findViewById(R.id.settingtype_back_layout);

		mBackLayout.setOnTouchListener(this);
		mChangeOrCreateLayout.setOnTouchListener(this);

	}

	private void getData() {
		mIsPassWord = StorageUtil.getDB(
				"setting_passwordcheck", false);

	}

	/**
	 * True gives the "change" label and the open-switch image, false the "create" label and the
	 * closed-switch image.
	 */
	private void checkTXT(boolean data, TextView txt, ImageView IMG) {
		if (data) {
			txt.setText(R.string.change_num_password);
			IMG.setBackgroundResource(R.drawable.ls_openbutton);
		} else {
			txt.setText(R.string.create_num_password);
			IMG.setBackgroundResource(R.drawable.ls_closebutton);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// When no password is stored, NumpwActivity ignores this extra and goes straight to
		// creating one.
		case R.id.passwordtype_switch:
			startActivity(new Intent(getApplicationContext(),
					NumpwActivity.class).putExtra("changeorclose", false));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
		checkTXT(mIsPassWord, mChangeOrCreateText, mPassWordSwitch);
	}

	/**
	 * Returns true for both rows so each takes the whole gesture. A press shows the pressed look,
	 * and a release restores it and acts: the back row closes the screen, and the change row opens
	 * NumpwActivity in change mode.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.settingtype_back_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mBackLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
				break;
			case MotionEvent.ACTION_UP:
				mBackLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
				finish();
				break;
			}
			break;
		case R.id.change_num_password_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mChangeOrCreateLayout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				mChangeOrCreateLayout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				startActivity(new Intent(getApplicationContext(),
						NumpwActivity.class).putExtra("changeorclose", true));
				break;
			}
			break;
		}
		return true;
	}
}
