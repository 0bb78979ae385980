/*
 * The same two-mode password screen, except that results are saved through StorageUtil instead of
 * being returned to the caller. The "haspassword" extra picks the mode. PASSWORDUSE checks the
 * input against the stored "password" entry and, on a match, turns "setting_passwordcheck" off.
 * PASSWORDUSELESS takes a new password twice, then saves it and turns the check on. inputAgain and
 * mFirstPassword carry the first entry between submit clicks. Back and cancel close the screen
 * without changes, and the share and suggestion icons only show a toast.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

public class LSEnterPasswordActivity extends Activity implements
		android.view.View.OnClickListener {

	private ImageView input_back_img = null;
	private ImageView input_to_share_img = null;
	private ImageView input_suggestion_img = null;

	private TextView input_title = null;
	private EditText mEditPassword = null;
	private String mFirstPassword = null;
	private boolean inputAgain = false;
	private Toast mToast = null;

	/* 跳转进来的意图 ******* */
	private int mType = 0;
	private Button inputpassword_submit;
	private Button inputpassword_cancel;
	
	/** 密码使用 */
	public static final String HASPASSWORD = "haspassword";

	/** 密码匹配 */
	public static final int PASSWORDUSE = 1;
	/** 密码输入 */
	public static final int PASSWORDUSELESS = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StorageUtil is initialised here, before any click handler reads or writes through it.
		StorageUtil.initDB(this);
		setContentView(R.layout.ls_setting_input_password);
		init();
		// 根据Intent获取输入密码用途
		mType = getIntent().getExtras().getInt(HASPASSWORD);

		// 显示提示
		switch (mType) {
		case PASSWORDUSE:
			input_title.setText(R.string.confirm_password);
			break;
		case PASSWORDUSELESS:
			input_title.setText(R.string.please_input_digital_password);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up the views and routes every click, from both the icons and the buttons, to onClick.
	 */
	public void init() {

		input_back_img = (ImageView) findViewById(R.id.inputpassword_back_img);
		input_suggestion_img = (ImageView) findViewById(R.id.inputpassword_suggestion_img);
		input_to_share_img = (ImageView) findViewById(R.id.inputpassword_to_share_img);
		input_title = (TextView) findViewById(R.id.password_input_notice);
		inputpassword_submit = (Button) findViewById(R.id.inputpassword_submit);
		inputpassword_cancel = (Button) findViewById(R.id.inputpassword_cancel);
		mEditPassword = (EditText) findViewById(R.id.inputpassword_edit);

		input_back_img.setOnClickListener(this);
		input_suggestion_img.setOnClickListener(this);
		input_to_share_img.setOnClickListener(this);
		
		inputpassword_cancel.setOnClickListener(this);
		// No text watcher is attached, so Submit stays enabled even when the field is empty. An
		// empty first entry still fails the four-character length check.
		inputpassword_submit.setOnClickListener(this);
		
		
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inputpassword_back_img:
			finish();
			break;
		case R.id.inputpassword_to_share_img:
			Toast.makeText(this, "亲！不分享出去吗", Toast.LENGTH_SHORT).show();
			break;
		case R.id.inputpassword_suggestion_img:
			Toast.makeText(this, "亲！有什么好意见吗", Toast.LENGTH_SHORT).show();
			break;
		case R.id.inputpassword_cancel:
			mEditPassword.setText("");
			finish();
			break;
		case R.id.inputpassword_submit:
			// 根据Intent获取输入密码用途
			switch (mType) {
			// 密码匹配
			case PASSWORDUSE:
				// 获取已经存储的密码
				if (StorageUtil.getDB("password", "2").equals(
						mEditPassword.getText().toString())) {
					// A match clears the password-check flag and saves it before closing. No
					// result is set, so the caller can see the change only in storage.
					StorageUtil.putDB("setting_passwordcheck", false);
					StorageUtil.saveDB();
					finish();
				} else {
					// 显示密码不正确Toast
					showToast(getString(R.string.password_incorrect));
				}
				break;
			// 密码输入
			case PASSWORDUSELESS:
				// 是否是二次输入
				if (inputAgain) {
					// 是否两次输入相同
					if (mFirstPassword
							.equals(mEditPassword.getText().toString())) {
						// Each putDB is followed by saveDB. The password is written before the
						// flag that turns checking on.
						StorageUtil.putDB("password", mFirstPassword);
						StorageUtil.saveDB();
						StorageUtil.putDB("setting_passwordcheck", true);
						StorageUtil.saveDB();
						finish();
					} else {
						// Unlike EnterPasswordActivity, the field is cleared after a mismatch. The
						// first entry stays, so only the confirmation has to be retyped.
						showToast(getString(R.string.input_different_from_past));
						mEditPassword.setText("");
					}
				} else {
					// An entry shorter than four characters, for example "12", shows a toast and
					// clears the field. Four or more characters are kept as the first entry, and
					// the hint changes to the confirm prompt.
					if (mEditPassword.getText().toString().length() < 4) {
						showToast(getString(R.string.input_at_least_four_numbers));
						mEditPassword.setText("");
					} else {
						mFirstPassword = mEditPassword.getText().toString();
						inputAgain = true;
						mEditPassword.setText("");
						input_title.setText(R.string.confirm_password);
					}
				}
				break;
			default:
				break;
			}
			break;
		}

	}

	private void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
}
