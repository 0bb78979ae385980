/*
 * Shows and edits the lock-screen app's settings. On each resume it reads the stored switch values
 * from StorageUtil, and checkIMG draws them as on/off images. Touches on each row are turned into
 * toggles, which are written back with putDB followed by saveDB. The screen-lock and slide-up tool
 * switches also send action intents to ScreenService, and the vibration and sound switches play a
 * short sample when turned on. Other rows open the password screen, a suggestion dialog or the
 * store page, or run an update check that compares the installed versionCode with a value from
 * RiseSdk extra data.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.first.screen.dialog.SuggestionDialog;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.Util;
import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onTouch method handles every settings row, dispatching on the view id.
 */
public class NewSettingActivity extends Activity implements View.OnTouchListener,
		View.OnClickListener {
	private LinearLayout screen_layout = null;
	private ImageView screen_switch_img = null;
	/**
	 * Each boolean switch field mirrors a stored value: getData loads it on resume, and onTouch
	 * changes it before saving it back under the same key.
	 */
	private boolean screenSwitch = false;
	private LinearLayout password_layout = null;
	private boolean passwordSwitch = false;
	private LinearLayout vibrator_layout = null;
	private ImageView vibrator_switch_img = null;
	private boolean vibratorSwitch = false;
	private LinearLayout voice_layout = null;
	private ImageView voice_switch_img = null;
	private boolean voiceSwitch = false;
	private LinearLayout suggestion_layout = null;
	private LinearLayout assessment_layout = null;
	private ImageView setting_back_img = null;
	private RelativeLayout backlayout;
	private ImageView setting_to_share = null;
	private ImageView setting_suggestion_img = null;
	private ScrollView inScroll = null;
	private LinearLayout bigLayout = null;
	private LinearLayout toolLayout;
	private ImageView tool_img;
	private boolean toolswitch;
	private LinearLayout update_layout;
	private TextView nowEdition;
	SuggestionDialog suggestionDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The storage must be initialised before any getDB or putDB call, including the reads in
		// getData during onResume.
		StorageUtil.initDB(this);
		setContentView(R.layout.ls_setting_dialog);
		init();
		// The SDK gets its onCreate before the banner is requested; onResume, onPause and
		// onDestroy below forward the rest of the lifecycle.
		RiseSdk.Instance().onCreate(this);
		RiseSdk.Instance().showBanner("RB", null);
	}

	public void getData() {
		// When nothing is stored yet, the screen lock and slide-up tool default to on, and
		// password, vibration and sound default to off.
		screenSwitch = StorageUtil.getDB("setting_screencheck", true);
		passwordSwitch = StorageUtil.getDB("setting_passwordcheck", false);
		vibratorSwitch = StorageUtil.getDB("setting_vibratorcheck", false);
		voiceSwitch = StorageUtil.getDB("setting_voicecheck", false);
		toolswitch = StorageUtil.getDB("tooluse", true);
	}

	/**
	 * These are the same open and close drawables that onTouch sets, so a row's image matches its
	 * field whichever path last drew it.
	 */
	public void checkIMG(boolean data, ImageView img) {
		if (data) {
			img.setBackgroundResource(R.drawable.ls_openbutton);
		} else {
			img.setBackgroundResource(R.drawable.ls_closebutton);
		}
	}

	/**
	 * Runs from onCreate after setContentView, because findViewById needs the inflated layout.
	 */
	public void init() {
		screen_switch_img = (ImageView) findViewById(R.id.setting_screnn_switch);
		screen_layout = (LinearLayout) findViewById(R.id.lock_screen_layout);
		password_layout = (LinearLayout) findViewById(R.id.setting_password_layout);
		vibrator_layout = (LinearLayout) findViewById(R.id.setting_vibrator_layout);
		vibrator_switch_img = (ImageView) findViewById(R.id.setting_vibrator_switch);
		voice_layout = (LinearLayout) findViewById(R.id.setting_voice_layout);
		voice_switch_img = (ImageView) findViewById(R.id.setting_voice_switch);
		suggestion_layout = (LinearLayout) findViewById(R.id.setting_suggestion_layout);
		assessment_layout = (LinearLayout) findViewById(R.id.setting_assessment_layout);
		setting_back_img = (ImageView) findViewById(R.id.setting_back);
		bigLayout = (LinearLayout) findViewById(R.id.big_layout);
		toolLayout = (LinearLayout) findViewById(R.id.setting_tool_layout);
		tool_img = (ImageView) findViewById(R.id.setting_tool_switch);
		update_layout = (LinearLayout) findViewById(R.id.update_layout);
		update_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
						TrackEvent.UPDATE_CLICK_TIMERS, "", 0L);
				showUpdateDialog();
			}
		});
		nowEdition = (TextView) findViewById(R.id.now_edition);
		// If the package lookup fails, the version label keeps whatever text the layout gives it.
		try {
			String myVersionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
			nowEdition.setText(getString(R.string.now_edition) + myVersionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		suggestionDialog = new SuggestionDialog(this);
		// Rows use touch listeners rather than click listeners so they can show a pressed
		// background on DOWN and act only on UP.
		assessment_layout.setOnTouchListener(this);
		screen_layout.setOnTouchListener(this);
		password_layout.setOnTouchListener(this);
		vibrator_layout.setOnTouchListener(this);
		voice_layout.setOnTouchListener(this);
		suggestion_layout.setOnTouchListener(this);
		toolLayout.setOnTouchListener(this);

		backlayout = (RelativeLayout) findViewById(R.id.setting_back_layout);
		backlayout.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every branch returns true, so the view that got ACTION_DOWN keeps receiving the later UP
		// or CANCEL events of the same gesture.
		switch (v.getId()) {
		case R.id.setting_back_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// An alpha of 50 out of 255 gives a light dark overlay while the back area is
				// pressed.
				backlayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
				break;
			case MotionEvent.ACTION_UP:
				backlayout.setBackgroundColor(Color.argb(00, 0, 0, 0));
				finish();
				break;
			// ACTION_CANCEL and ACTION_OUTSIDE clear the overlay without finishing, so only a real
			// UP on the back area closes the screen.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				backlayout.setBackgroundColor(Color.argb(00, 0, 0, 0));
				break;

			}
			break;
		case R.id.big_layout:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				screen_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				password_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				vibrator_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				suggestion_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				assessment_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				voice_layout.setBackgroundResource(R.drawable.ls_screen_paper_up);
			}
			break;
		case R.id.lock_screen_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				screen_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				screen_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				// Turning the lock on takes effect at once. Turning it off goes through
				// showSureDialog, which clears the field and unregisters the receiver only when
				// the user confirms.
				if (!screenSwitch) {
						screen_switch_img
								.setBackgroundResource(R.drawable.ls_openbutton);
						screenSwitch = true;
						startService(new Intent(getApplicationContext(),
								ScreenService.class)
								.setAction(ScreenService.ACTION_REGISTER_SCREEN_RECEIVER));

				} else {
					showSureDialog();
				}

				StorageUtil.putDB("setting_screencheck", screenSwitch);
				StorageUtil.saveDB();

				break;
			case MotionEvent.ACTION_CANCEL:
				screen_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;
		case R.id.setting_password_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				password_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				password_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				// No switch is toggled here; each release opens PassWordActivity.
				startActivity(new Intent(getApplicationContext(),
						PassWordActivity.class));

				break;
			case MotionEvent.ACTION_CANCEL:
				password_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;
		case R.id.setting_vibrator_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				vibrator_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				vibrator_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				if (!vibratorSwitch) {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE, TrackEvent.UNLOCK_VIBRATOR,
							TrackEvent.OPEN, 0L);

					vibrator_switch_img
							.setBackgroundResource(R.drawable.ls_openbutton);
					vibratorSwitch = true;
					// The 100 ms vibration lets the user feel the setting they just enabled.
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(100);
				} else {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
							TrackEvent.UNLOCK_VIBRATOR, TrackEvent.CLOSE, 0L);

					vibrator_switch_img
							.setBackgroundResource(R.drawable.ls_closebutton);
					vibratorSwitch = false;
				}
				StorageUtil.putDB("setting_vibratorcheck", vibratorSwitch);
				StorageUtil.saveDB();
				break;
			case MotionEvent.ACTION_CANCEL:
				vibrator_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;

		case R.id.setting_voice_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				voice_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:

				voice_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				if (!voiceSwitch) {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE, TrackEvent.UNLOCK_VOICE,
							TrackEvent.OPEN, 0L);

					voice_switch_img
							.setBackgroundResource(R.drawable.ls_openbutton);
					// create() returns null if the player cannot be built, in which case only the
					// switch and stored value change.
					MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.train);
					if (mPlayer != null) {
						// create() hands back an already prepared player. stop() moves it to the
						// Stopped state, from which prepare() is required again before start().
						mPlayer.stop();
						// No field keeps the player, so it releases itself when playback finishes.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						try {
							mPlayer.prepare();
							mPlayer.start();
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					voiceSwitch = true;
				} else {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE, TrackEvent.UNLOCK_VOICE,
							TrackEvent.CLOSE, 0L);

					voice_switch_img
							.setBackgroundResource(R.drawable.ls_closebutton);
					voiceSwitch = false;
				}
				StorageUtil.putDB("setting_voicecheck", voiceSwitch);
				StorageUtil.saveDB();
				break;
			case MotionEvent.ACTION_CANCEL:
				voice_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;

		case R.id.setting_tool_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				toolLayout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				// This row resets its background after the toggle, and each branch both sends its
				// ScreenService action and saves the matching stored value.
				if (!toolswitch) {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
							TrackEvent.OPEN_SLIDEUP_FUNCTION, TrackEvent.OPEN, 0L);
					tool_img.setBackgroundResource(R.drawable.ls_openbutton);
					startService(new Intent(this, ScreenService.class)
							.setAction(ScreenService.ACTION_CREATE_LISTENDIALOG));
					toolswitch = true;
					StorageUtil.putDB("tooluse", true);
					StorageUtil.saveDB();
				} else {
					RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
							TrackEvent.OPEN_SLIDEUP_FUNCTION, TrackEvent.CLOSE, 0L);

					tool_img.setBackgroundResource(R.drawable.ls_closebutton);
					startService(new Intent(this, ScreenService.class)
							.setAction(ScreenService.ACTION_DISMISS_LISTENDIALOG));
					toolswitch = false;
					StorageUtil.putDB("tooluse", false);
					StorageUtil.saveDB();
				}
				toolLayout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			case MotionEvent.ACTION_CANCEL:
				toolLayout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;

			}
			break;
		case R.id.setting_suggestion_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				suggestion_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				// The event is tracked before the suggestion dialog is shown on every release.
				RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
						TrackEvent.SUGGESTION_INTERFACE, TrackEvent.SETTING_CLICK_TIMERS, 0L);

				suggestion_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				suggestionDialog.show();
				break;
			case MotionEvent.ACTION_CANCEL:
				suggestion_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;
		case R.id.setting_assessment_layout:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				assessment_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_pressed);
				break;
			case MotionEvent.ACTION_UP:
				// Opens this app's own store listing, found by its package name.
				Util.openPlayStore(this, getPackageName());
				assessment_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			case MotionEvent.ACTION_CANCEL:
				assessment_layout
						.setBackgroundResource(R.drawable.ls_screen_paper_up);
				break;
			}
			break;

		}
		return true;
	}

	private float downY;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, before the checkIMG calls, picks up values changed since the last visit,
		// for example while another activity was in front.
		getData();
		checkIMG(screenSwitch, screen_switch_img);
		checkIMG(vibratorSwitch, vibrator_switch_img);
		checkIMG(voiceSwitch, voice_switch_img);
		checkIMG(toolswitch, tool_img);
		RiseSdk.Instance().onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RiseSdk.Instance().onDestroy();
	}

	/**
	 * Only the yes button changes state, turning the image off, clearing screenSwitch and asking
	 * ScreenService to unregister its screen receiver. The no button just dismisses the dialog, so
	 * the lock stays on.
	 */
	private void showSureDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setMessage(R.string.confirm_close)
				.setTitle(R.string.close_system_screenlock)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RiseSdk.Instance().trackEvent(TrackEvent.SETTING_INTERFACE,
										TrackEvent.CLOSE_SCREENLOCK, "", 0L);

								screen_switch_img
										.setBackgroundResource(R.drawable.ls_closebutton);
								screenSwitch = false;
								startService(new Intent(
										getApplicationContext(),
										ScreenService.class)
										.setAction(ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER));
							}
						})
				.setNeutralButton(R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		build.show();
	}

	/**
	 * Reads the "update" array from RiseSdk extra data, defaulting to an empty array, and uses its
	 * first element's desc text and versionCode. For example, installed 12 and remote 13 shows the
	 * dialog, while remote 12 or 11 shows the no-update toast.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		try {
			Log.i("update", "刚进入");
			JSONArray jsArray = RiseSdk.Instance().getExtraArr("update",
					new JSONArray());
			Log.i("update", "解析完JsArray");
			JSONObject jsonObject;
			String jsString = null;
			// Both codes start at 0, so a failed package lookup or a failed JSON read leaves 0 in
			// place of the missing value.
			int myVersionCode = 0;
			int netVersionCode = 0;
			try {
				myVersionCode = getPackageManager()
						.getPackageInfo(getPackageName(), 0).versionCode;
				Log.i("update", "获取我的versionCode");
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				Log.i("update", "进入jsonObject");

				// On an empty array getJSONObject(0) throws JSONException, which is caught here.
				// netVersionCode then stays 0, which is not greater than myVersionCode, so the
				// toast path is taken.
				jsonObject = jsArray.getJSONObject(0);
				Log.i("update", "获取jsonObeject");

				jsString = jsonObject.optString("desc", "");
				Log.i("update", "获取updateContent");

				// optInt yields 0 when the key is absent or not a number, which again leads to the
				// toast rather than the dialog.
				netVersionCode = jsonObject.optInt("versionCode");
				Log.i("update", "获取VersionCode");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsArray == null) {
				Toast.makeText(this, R.string.no_new_update, Toast.LENGTH_SHORT)
						.show();
			} else if (jsArray != null && netVersionCode > myVersionCode) {
				// The desc text is rendered as HTML in the dialog message.
				build.setTitle(getString(R.string.new_update))
						.setMessage(Html.fromHtml(jsString))
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										RiseSdk.Instance().trackEvent(
												TrackEvent.SETTING_INTERFACE,
												TrackEvent.CLOSE_SCREENLOCK, "", 0L);
									}
								});
				build.show();
			} else if (jsArray != null && netVersionCode <= myVersionCode) {
				Toast.makeText(this, R.string.no_new_update, Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			Toast.makeText(this, R.string.no_new_update, Toast.LENGTH_SHORT)
					.show();
		}
	}

}
