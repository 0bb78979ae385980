/*
 * Collects a numeric password in one of two modes chosen by the "type" extra: checking the entry
 * against the password stored in default shared preferences, or taking a new password that must be
 * typed twice. onCreate wires the buttons and text watcher and sets the hint for the mode. onClick
 * drives either the check or the two-step entry, with mFirstInput and mInputAgain carrying the
 * first entry between clicks. The text watcher keeps Confirm disabled while the field is empty.
 * The outcome goes back to the caller through setResult: RESULT_OK (with the new password under
 * "password" in input mode) or RESULT_CANCELED from Cancel.
 */
package com.first.screen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solo.cm.go.screen.lock.R;

/** 密码输入界面 */
public class EnterPasswordActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {

    /** 密码匹配 */
    public static final int TYPE_CANCEL_PASSWORD = 1;
    /** 密码输入 */
    public static final int TYPE_INPUT_PASSWORD = 2;

    /** 密码字段值 */
    public static final String PASSWORD = "password";
    /** 跳转意图值 */
    public static final String TYPE = "type";

    /** Toast对象 */
    private Toast mToast = null;
    /** 提示语句对象 */
    private TextView mTitle = null;
    /** 输入的密码 */
    private EditText mPassword = null;
    /** 取消按钮 */
    private Button mCancel = null;
    /** 确认按钮 */
    private Button mConfirm = null;

    /** 是否进行二次密码输入 */
    private boolean mInputAgain = false;
    /** 第一次输入的值 */
    private String mFirstInput = null;

    /** 跳转进来的意图 */
    private int mType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ls_password_input);

        mTitle = (TextView) findViewById(R.id.password_input_hint);
        mPassword = (EditText) findViewById(R.id.password_text);
        mCancel = (Button) findViewById(R.id.password_cancel);
        mConfirm = (Button) findViewById(R.id.password_confirm);
        // Confirm starts disabled so an empty field can't be submitted; onTextChanged enables it
        // once any character is typed.
        mConfirm.setEnabled(false);
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mPassword.addTextChangedListener(this);
        mPassword.getText().clear();

        // 根据Intent获取输入密码用途
        mType = getIntent().getExtras().getInt(TYPE);

        // 显示提示
        switch (mType) {
        case TYPE_CANCEL_PASSWORD:
            mTitle.setText(getString(R.string.confirm_password));
            break;
        case TYPE_INPUT_PASSWORD:
            mTitle.setText(getString(R.string.please_input_digital_password));
            break;
        default:
            break;
        }
    }

    /**
     * 显示Toast
     * @param text
     */
    private void showToast(String text) {
        // The Toast is created once and then reused with new text, so repeated errors replace the
        // shown message instead of queueing several toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 取消
        case R.id.password_cancel:
            // RESULT_CANCELED with no data tells the caller that nothing was confirmed or set.
            setResult(RESULT_CANCELED);
            finish();
            break;
        // 确定
        case R.id.password_confirm:
            // 根据Intent获取输入密码用途
            switch (mType) {
            // 密码匹配
            case TYPE_CANCEL_PASSWORD:
                // 获取已经存储的密码
                String password = PreferenceManager.getDefaultSharedPreferences(this).getString(SettingActivity.KEY_PASSWORD_INPUT, "");
                // Compares the typed text with the value saved under
                // SettingActivity.KEY_PASSWORD_INPUT. A match returns an empty Intent with
                // RESULT_OK; otherwise the screen stays open for another try.
                if (password.equals(mPassword.getText().toString())) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // 显示密码不正确Toast
                    showToast(getString(R.string.password_incorrect));
                }
                break;
            // 密码输入
            case TYPE_INPUT_PASSWORD:
                // 是否是二次输入
                if (mInputAgain) {
                    // 是否两次输入相同
                    if (mFirstInput.equals(mPassword.getText().toString())) {
                        // Both entries match, so the password goes back under the PASSWORD key for
                        // the caller to use; this activity does not save it itself.
                        Intent intent = new Intent();
                        intent.putExtra(PASSWORD, mPassword.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // On a mismatch the first entry is kept and the field is not cleared, so
                        // the user can edit the second entry and retry.
                        showToast(getString(R.string.input_different_from_past));
                    }
                } else {
                    // Only the length is checked here. For example, "123" is rejected with a toast
                    // and mInputAgain stays false, while "1234" is accepted as the first entry.
                    if (mPassword.getText().toString().length() < 4) {
                        showToast(getString(R.string.input_at_least_four_numbers));
                    } else {
                        // Keeps the first entry, switches to confirm mode and clears the field for
                        // the repeat. The clear also disables Confirm again through onTextChanged.
                        mFirstInput = mPassword.getText().toString();
                        mInputAgain = true;
                        mPassword.setText("");
                        mTitle.setText(getString(R.string.confirm_password));
                    }
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs after every edit, including the programmatic setText(""), so Confirm always
        // reflects whether the field currently holds text.
        if (s.length() == 0) {
            mConfirm.setEnabled(false);
        } else {
            mConfirm.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
