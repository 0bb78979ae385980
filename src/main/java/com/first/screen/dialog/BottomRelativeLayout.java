/*
 * Drives the bottom control panel of a lock screen: quick toggles for wifi, Bluetooth, mobile
 * data, GPS and rotation, tool shortcuts, a brightness slider and a memory-boost button. The
 * constructor binds views from the given layout and reads live system states to pick icons. It
 * then registers a broadcast receiver and a rotation settings observer that keep the icons and the
 * switch flags in step; closeBottom undoes those registrations. Clicks hand toggle and launch
 * actions to ScreenService, and when isPassword is set some of them first open a themed password
 * dialog in a system window. The boost button animates a progress ring on a worker thread, then a
 * Handler plays wave animations and, two seconds later, shows a result dialog comparing
 * used-memory percentages.
 */
package com.first.screen.dialog;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.first.screen.service.ScreenService;
import com.first.screen.themefunction.ResFactory;
import com.first.screen.util.AnimationUtils;
import com.first.screen.util.FlashLight;
import com.first.screen.util.StorageUtil;
import com.first.screen.widget.RoundProgressBar;
import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.risesdk.utils.CommonUtil;
import com.solo.cm.go.screen.lock.R;

/**
 * Not a View itself: it wraps an existing RelativeLayout that is passed in, plus the lock screen's
 * Window, whose attributes it changes to set brightness.
 */
public class BottomRelativeLayout {
	// 波纹动画之间的间隔
	private static final int ANIMATIONEACHOFFSET = 300;

	// 定义工具大图标
	private ImageView mView_Flashlight = null;
	private ImageView mView_Clock = null;
	private ImageView mView_Caculator = null;
	private ImageView mView_Camera = null;

	private ImageView mDialCall = null;
	private ImageView mApplock = null;

	// 定义快捷方式控件变量
	private ImageView mView_Wifi = null;
	private ImageView mView_Bluetooth = null;
	private ImageView mView_Rotation = null;
	private ImageView mView_GPS = null;
	private ImageView mView_network = null;
	private LinearLayout mLinear_Wifi = null;
	private LinearLayout mLinear_Bluetooth = null;
	private LinearLayout mLinear_Rotation = null;
	private LinearLayout mLinear_GPS = null;
	private LinearLayout mLinear_network = null;

	// 亮度条
	private SeekBar mView_BrightnessAdjustor = null;

	// 快捷开关
	private boolean Bluetoothswitch = false;
	/**
	 * Last observed on/off state of each toggle. The check*State methods write these flags, and
	 * the click listener reads them to choose the icon shown right after a tap, before the system
	 * broadcast arrives.
	 */
	private boolean Wifiswitch = false;
	private boolean Rotationswitch = false;
	private boolean GPSswitch = false;

	// 加速
	private TextView pro;
	private FrameLayout frame;
	/**
	 * progress is shared between do_deal_progress and the worker thread it starts; the thread
	 * steps it and mirrors each value into round.
	 */
	private int progress = 0;
	private int num;
	private RoundProgressBar round;
	private RoundProgressBar round2;
	private ImageView wava1;
	private ImageView wava2;
	private ImageView wava3;
	/**
	 * rotateAnimation spins round while the boost result is pending; the three AnimationSets drive
	 * the three wave images, which the handler starts 300 ms apart.
	 */
	private RotateAnimation rotateAnimation;
	private AnimationSet aniSet3;
	private AnimationSet aniSet2;
	private AnimationSet aniSet;
	private RotateAnimation rotate;
	private ScaleAnimation scale;
	private Context context;
	/**
	 * Chooses which branch of the click listener runs; it is fixed at construction.
	 */
	private boolean isPassword;
	private ResFactory resFa; // 皮肤动态加载实例

	private WindowManager mWindowManager;
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams mParams;
	private Window mWindow;
	/**
	 * rootView, dialogMask, mDialog, show and themeBitmap all belong to the current password
	 * dialog. showPassWordDialog fills them and closePassWordDialog releases them.
	 */
	private View rootView = null;
	private RelativeLayout view, dialogMask;
	private AlertDialog.Builder builder = null;
	private AlertDialog mDialog = null;
	private ShowPassWord show = null;
	private Drawable themeDialogBK;
	private Bitmap themeBitmap;

	/**
	 * Order matters: findView must bind the views before initShortcutState sets their icons, and
	 * filter registers the listeners last so callbacks only ever see bound views.
	 * StorageUtil.initDB(context) runs before showPassWordDialog reads StorageUtil.getDB.
	 */
	public BottomRelativeLayout(RelativeLayout bottom, Window window, boolean isPassword) {
		this.view = bottom;
		this.mWindow = window;
		context = window.getContext();
		StorageUtil.initDB(context);
		this.isPassword = isPassword;
		resFa = ResFactory.getInstance();

		findView();
		initShortcutState();
		filter();
	}

	/**
	 * Stores the given params and returns the same object, so the call can be chained.
	 */
	public WindowManager.LayoutParams setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
		return mParams;
	}

	public View getView() {
		return view;
	}

	/**
	 * Undoes both registrations made in filter. Call it once when the panel goes away, because
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	public void closeBottom() {
		context.unregisterReceiver(mShortcutStateReceiver);
		context.getContentResolver().unregisterContentObserver(mRotationObserver);
	}

	/**
	 * Binds every view by id from the wrapped layout, attaches the shared click and seek
	 * listeners, builds the animations, and seeds the boost ring with the current used-memory
	 * percentage.
	 */
	private void findView() {

		mView_Flashlight = (ImageView) view.findViewById(R.id.dialog_tool_flashlight);
		mView_Clock = (ImageView) view.findViewById(R.id.dialog_tool_clock);
		mView_Caculator = (ImageView) view.findViewById(R.id.dialog_tool_caculator);
		mView_Camera = (ImageView) view.findViewById(R.id.dialog_tool_camera);
		mView_BrightnessAdjustor = (SeekBar) view.findViewById(R.id.dialog_seekbar_brightness);
		mView_Wifi = (ImageView) view.findViewById(R.id.dialog_shortcut_wifi);
		mView_Bluetooth = (ImageView) view.findViewById(R.id.dialog_shortcut_bluetooth);
		mView_Rotation = (ImageView) view.findViewById(R.id.dialog_shortcut_rotation);
		mView_GPS = (ImageView) view.findViewById(R.id.dialog_shortcut_gps);
		mView_network = (ImageView) view.findViewById(R.id.dialog_shortcut_network);

		pro = (TextView) view.findViewById(R.id.dialog_pro);
		frame = (FrameLayout) view.findViewById(R.id.dialog_frame);
		mDialCall = (ImageView) view.findViewById(R.id.dialog_call);
		mApplock = (ImageView) view.findViewById(R.id.dialog_shield);

		mLinear_Wifi = (LinearLayout) view.findViewById(R.id.dialog_layout_wifi);
		mLinear_Bluetooth = (LinearLayout) view.findViewById(R.id.dialog_layout_bluetooth);
		mLinear_GPS = (LinearLayout) view.findViewById(R.id.dialog_layout_gps);
		mLinear_network = (LinearLayout) view.findViewById(R.id.dialog_layout_network);
		mLinear_Rotation = (LinearLayout) view.findViewById(R.id.dialog_layout_rotation);

		// 控件添加点击事件
		mLinear_Bluetooth.setOnClickListener(listener);
		mLinear_GPS.setOnClickListener(listener);
		mLinear_network.setOnClickListener(listener);
		mLinear_Rotation.setOnClickListener(listener);
		mLinear_Wifi.setOnClickListener(listener);

		mView_Flashlight.setOnClickListener(listener);
		mView_Clock.setOnClickListener(listener);
		mView_Caculator.setOnClickListener(listener);
		mView_Camera.setOnClickListener(listener);

		mView_BrightnessAdjustor.setOnSeekBarChangeListener(onseekbarchangelistener);

		frame.setOnClickListener(listener);
		mDialCall.setOnClickListener(listener);
		mApplock.setOnClickListener(listener);

		// Each wave image gets its own AnimationSet instance, so the three can start at different
		// times.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();

		wava1 = (ImageView) view.findViewById(R.id.dialog_wava1);
		wava2 = (ImageView) view.findViewById(R.id.dialog_wava2);
		wava3 = (ImageView) view.findViewById(R.id.dialog_wava3);

		rotateAnimation = AnimationUtils.initRotateAnimation(true, 2000, true, Animation.INFINITE);
		rotate = AnimationUtils.initRotateAnimation(true, 2000, true, Animation.INFINITE);
		scale = new ScaleAnimation(0, 0.2f, 0, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(500);
		round = (RoundProgressBar) view.findViewById(R.id.dialog_roundProgressBar1);

		// priviousMemory holds the used-memory percentage at construction and is the baseline for
		// every later boost result. memoryTool is called three times here, so the ring and the
		// label each get a fresh reading.
		priviousMemory = memoryTool(0);
		round.setProgress(memoryTool(0));
		pro.setText(String.valueOf(memoryTool(0)) + "%");
	}

	/**
	 * Subscribes mShortcutStateReceiver to system state broadcasts and to the FlashLight on/off
	 * actions. It also watches the auto-rotate setting, with notifyForDescendants set to true.
	 */
	public void filter() {
		IntentFilter shortcutIntentFilter;
		shortcutIntentFilter = new IntentFilter();

		shortcutIntentFilter.addAction(Intent.ACTION_CALL);
		shortcutIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		shortcutIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		shortcutIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		shortcutIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);

		shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_ON);

		shortcutIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);

		shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_OFF);

		shortcutIntentFilter.addAction("on");

		shortcutIntentFilter.addAction("off");

		context.registerReceiver(mShortcutStateReceiver, shortcutIntentFilter);

		context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				true, mRotationObserver);
	}

	// 点击事件
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every click is counted once with the SDK's trackEvent before dispatching on the view
			// id. The ids cover both the LinearLayout rows of the toggles and the tool ImageViews.
			RiseSdk.Instance().trackEvent(TrackEvent.UNIT, TrackEvent.BOTTOM_CONTROL_GROUP, TrackEvent.FUNCTION_CLICK_TIMERS, 0l);
			// With a password set, the tools that leave the lock screen go through
			// showPassWordDialog with their ShowPassWord mode: camera, clock, calculator, GPS,
			// call and app lock. Flashlight, wifi, network, Bluetooth, rotation and boost do not
			// ask for it.
			if (isPassword) {
				switch (v.getId()) {
				case R.id.dialog_tool_flashlight:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_FLASHLIGHT_TOGGLE));
					break;
				// 闹铃图标
				case R.id.dialog_tool_clock:
					showPassWordDialog(ShowPassWord.OPEN_CLOCK, null);
					break;
				// 计算器
				case R.id.dialog_tool_caculator:
					showPassWordDialog(ShowPassWord.OPEN_CACULATOR, null);
					break;
				// 照相
				case R.id.dialog_tool_camera:
					showPassWordDialog(ShowPassWord.OPEN_CAMERA, null);
					break;
				// wifi快捷键
				case R.id.dialog_layout_wifi:

					// The intent only asks ScreenService to toggle wifi. The icon set here is
					// inferred from the old Wifiswitch value (dark if wifi was on), and
					// checkWifiState overwrites it when the WIFI_STATE_CHANGED broadcast arrives.
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_WIFI_TOGGLE));

					if (Wifiswitch == true) {
						mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_dark);
					} else {
						mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
					}
					break;
				// 手机网络
				case R.id.dialog_layout_network:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_NETWORK_TOGGLE));
					break;
				// 蓝牙快捷键
				case R.id.dialog_layout_bluetooth:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_BLUETOOTH_TOGGLE));
					if (Bluetoothswitch == true) {
						mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_dark);
					} else {
						mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_white);
					}

					break;
				// GPS快捷键
				case R.id.dialog_layout_gps:
					// The icon is flipped, and checkGPS then immediately resets it from the real
					// provider setting. The toggle itself is left to the password dialog in
					// OPEN_GPS mode.
					if (GPSswitch == true) {
						mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_off);
					} else {
						mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_on);
					}
					checkGPS();
					showPassWordDialog(ShowPassWord.OPEN_GPS, null);
					break;
				// 竖屏横屏快捷键
				case R.id.dialog_layout_rotation:
					if (Rotationswitch == true) {
						mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_dark);
					} else {
						mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_white);
					}
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_ROTATION_TOGGLE));
					break;

				case R.id.dialog_frame:
					// Boost needs no password in either branch.
					do_deal_progress();
					break;
				case R.id.dialog_call:
					showPassWordDialog(ShowPassWord.OPEN_CALLING, null);
					break;
				case R.id.dialog_shield:
					showPassWordDialog(ShowPassWord.OPEN_APPLOCK, null);
					break;
				default:
					break;
				}
			} else {
				switch (v.getId()) {
				case R.id.dialog_tool_flashlight:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_FLASHLIGHT_TOGGLE));
					break;
				// 闹铃图标
				case R.id.dialog_tool_clock:
					// Without a password, each tool that opens another screen is logged as an
					// unlock without password and then handed to ScreenService by action.
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CLOCK_SETTING));
					break;
				// 计算器
				case R.id.dialog_tool_caculator:
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CACULATOR));
					break;
				// 照相
				case R.id.dialog_tool_camera:
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CAMERA));
					break;
				// wifi快捷键
				case R.id.dialog_layout_wifi:

					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_WIFI_TOGGLE));

					if (Wifiswitch == true) {
						mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_dark);
					} else {
						mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
					}
					break;
				// 手机网络
				case R.id.dialog_layout_network:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_NETWORK_TOGGLE));
					break;
				// 蓝牙快捷键
				case R.id.dialog_layout_bluetooth:
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_BLUETOOTH_TOGGLE));
					if (Bluetoothswitch == true) {
						mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_dark);
					} else {
						mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_white);
					}

					break;
				// GPS快捷键
				case R.id.dialog_layout_gps:
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);

					if (GPSswitch == true) {
						mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_off);
					} else {
						mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_on);
					}
					checkGPS();

					// In this branch GPS is toggled directly through ScreenService instead of
					// through the password dialog.
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_GPS_TOGGLE));
					break;
				// 竖屏横屏快捷键
				case R.id.dialog_layout_rotation:
					if (Rotationswitch == true) {
						mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_dark);
					} else {
						mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_white);
					}
					context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_ROTATION_TOGGLE));
					break;

				case R.id.dialog_frame:
					do_deal_progress();
					break;
				case R.id.dialog_call:
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);
					context.startService(new Intent(context, ScreenService.class)
							.setAction(ScreenService.ACTION_DIAL));
					break;
				case R.id.dialog_shield:
					RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITHOUT_PASSWORD,
							0l);
					context.startService(new Intent(context, ScreenService.class)
							.setAction(ScreenService.ACTION_OPENAPPLOCK));
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Brightness works on two levels: dragging changes only this window's brightness through
	 * setScreenBrightness, and releasing writes the value to the system setting.
	 */
	SeekBar.OnSeekBarChangeListener onseekbarchangelistener = new SeekBar.OnSeekBarChangeListener() {

		public void onStartTrackingTouch(SeekBar seekBar) {

			switch (seekBar.getId()) {
			case R.id.dialog_seekbar_brightness:
				// Automatic mode is switched to manual when the drag starts; otherwise the system
				// would keep adjusting brightness on its own. Writing Settings.System needs the
				// WRITE_SETTINGS permission.
				try {
					if (android.provider.Settings.System.getInt(context.getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
						Settings.System.putInt(context.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS_MODE,
								Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {

			switch (seekBar.getId()) {
			case R.id.dialog_seekbar_brightness:
				// The raw progress is stored as is. setScreenBrightness divides the same value by
				// 255, so both treat progress as a 0 to 255 brightness.
				Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
						seekBar.getProgress());
				break;
			default:
				break;
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			switch (seekBar.getId()) {
			case R.id.dialog_seekbar_brightness:
				setScreenBrightness(progress);
				break;
			default:
				break;
			}
		}

	};

	// 初始化系统改变广播变量
	private BroadcastReceiver mShortcutStateReceiver = new BroadcastReceiver() {

		// Only the wifi, Bluetooth, flashlight and location-provider actions are dispatched; any
		// other registered action falls through every branch and changes nothing.
		@Override
		public void onReceive(Context context, Intent intent) {

			// 判断wifi状态改变广播
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// The default -1 matches no case in checkWifiState, so a missing extra leaves the
				// icon alone.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				checkWifiState(wifistate);
			}
			// 判断蓝牙状态改变
			else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				checkBluetoothState(state);
			}

			else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_ON)) {
				mView_Flashlight.setImageResource(R.drawable.ls_tool_flashlight_white);
			} else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_OFF)) {

				mView_Flashlight.setImageResource(R.drawable.ls_tool_flashlight);
			} else if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {

				checkGPS();
			}

		}
	};

	/**
	 * onChange is delivered through this Handler, on the Looper of the thread that built the
	 * object.
	 */
	private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			checkRotationState();
		}
	};

	// 设置屏幕亮度
	private void setScreenBrightness(int brightness) {
		// Clamped to at least 1 so the window value is never 0. Example: progress 0 becomes 1/255
		// ≈ 0.004, and 255 becomes 1.0.
		int now = brightness;
		if (now <= 1) {
			now = 1;
		}
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.screenBrightness = now / 255.0f;
		mWindow.setAttributes(lp);
	}

	// 获得系统当前亮度设置，初始化亮度显示位置
	public void initScreenBrightness() {

		// In automatic mode the bar keeps its position. Otherwise it moves to the stored
		// brightness, defaulting to 150 if that setting is absent. setProgress then fires
		// onProgressChanged when the value changes, which also applies it to this window.
		try {
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				int currentBrightness = Settings.System.getInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, 150);
				mView_BrightnessAdjustor.setProgress(currentBrightness);
			}
		} catch (Settings.SettingNotFoundException e1) {
			e1.printStackTrace();
		}

	}

	// 初始化状态查询
	private void initShortcutState() {

		// 查询目前手机快捷设置状态，显示图标
		checkNetwork(context);
		// Each check reads live system state and updates the icon; for GPS, wifi, Bluetooth and
		// rotation it also updates the matching switch flag.
		checkGPS();
		// 查询WIFI状态
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		int wifistate = wifiManager.getWifiState();
		checkWifiState(wifistate);
		// 查询蓝牙状态
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			int bluetoothstate = BluetoothAdapter.getDefaultAdapter().getState();
			checkBluetoothState(bluetoothstate);
		}

		checkRotationState();

	}

	// 查询手机网络状况
	public void checkNetwork(Context context) {
		// Only the mobile connection counts here: a connected wifi network does not light this
		// icon.
		ConnectivityManager mConnectivityManager;
		boolean isGprsConnected = false;
		mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mConnectivityManager.getActiveNetworkInfo();
		// 没有移动网络的设备返回null
		NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
			isGprsConnected = true;
		}
		if (isGprsConnected == true) {
			mView_network.setImageResource(R.drawable.ls_shortcut_network_on);
		} else {
			mView_network.setImageResource(R.drawable.ls_shortcut_network_off);
		}
	}

	// 查询系统wifi状态改变wifi按钮图标
	private void checkWifiState(int state) {
		// Transitional states count as on: enabling and disabling both show the white icon and set
		// Wifiswitch, while disabled and unknown count as off.
		switch (state) {
		case WifiManager.WIFI_STATE_DISABLING:
		case WifiManager.WIFI_STATE_ENABLING:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
			Wifiswitch = true;
			break;
		case WifiManager.WIFI_STATE_DISABLED:
		case WifiManager.WIFI_STATE_UNKNOWN:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_dark);
			Wifiswitch = false;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
			Wifiswitch = true;
			break;
		default:
			break;
		}

	}

	// 查询系统蓝牙状态，改变蓝牙按钮图标
	private void checkBluetoothState(int state) {
		// Connection and power states share this switch. The two listed off states give the dark
		// icon and every other listed state counts as on. Values outside the cases, such as the
		// receiver's -1 default, leave the icon unchanged.
		switch (state) {
		case BluetoothAdapter.STATE_DISCONNECTED:
		case BluetoothAdapter.STATE_OFF:
			mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_dark);

			Bluetoothswitch = false;
			break;
		case BluetoothAdapter.STATE_CONNECTING:
		case BluetoothAdapter.STATE_DISCONNECTING:
		case BluetoothAdapter.STATE_TURNING_ON:
		case BluetoothAdapter.STATE_TURNING_OFF:
			mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_white);
			Bluetoothswitch = true;
			break;
		case BluetoothAdapter.STATE_CONNECTED:
		case BluetoothAdapter.STATE_ON:
			mView_Bluetooth.setImageResource(R.drawable.ls_shortcut_bluetooth_white);
			Bluetoothswitch = true;
			break;
		default:
			break;
		}
	}

	// 查询GPS状态
	public void checkGPS() {
		// Only the GPS provider is checked, so location that comes only from the network provider
		// shows the off icon.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enable = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
				LocationManager.GPS_PROVIDER);
		// 开启GPS
		if (enable == true) {
			mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_on);
			GPSswitch = true;
		} else {
			mView_GPS.setImageResource(R.drawable.ls_shortcut_gps_off);
			GPSswitch = false;
		}
	}

	// 查询系统方向，切换竖屏横屏图标
	private void checkRotationState() {
		// ACCELEROMETER_ROTATION is read as a string: "0" means auto-rotate is off, and any other
		// value is treated as on.
		String statu = Settings.System.getString(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		if (statu.equals("0")) {
			Rotationswitch = false;
			mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_dark);
		} else {
			Rotationswitch = true;
			mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_white);
		}
	}

	// 系统加速

	public void do_deal_progress() {
		// The button stays unclickable until cancalWaveAnimation runs, two seconds after the run
		// completes. This keeps a second tap from starting another worker thread.
		frame.setClickable(false);
		final int NUM = 60;
		round.setMax(100);
		// The ring is reset to 50 of 100 before each run. If getProgress returns that 50, then 50
		// > NUM / 2 = 30 picks the countdown branch.
		round.setProgress(50);

		num = memoryTool(0);

		progress = round.getProgress();
		if (progress > NUM / 2) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Counts down from 50 to 0, one step every 15 ms (about 750 ms in all), then
					// posts message 1 so the rest runs on the handler's thread.
					while (progress >= 1) {
						progress--;
						round.setProgress(progress);
						try {
							Thread.sleep(15);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sendmsg(1);
				}
			}).start();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Steps up by 10 every 100 ms until the value passes 30; starting from 20 it
					// goes to 30, then 40, and stops.
					while (progress <= NUM / 2) {
						progress += 10;
						System.out.println(progress);
						round.setProgress(progress);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					sendmsg(1);
				}
			}).start();
		}
	}

	/**
	 * Starts the first wave now and posts messages 546 and 819, which the handler turns into the
	 * second and third waves after 300 and 600 ms.
	 */
	private void showWaveAnimation() {
		wava1.startAnimation(aniSet);
		handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET * 2);
	}

	/**
	 * Hides and stops every wave and the ring's rotation, and makes the boost button clickable
	 * again.
	 */
	private void cancalWaveAnimation() {
		wava1.setVisibility(View.GONE);
		wava2.setVisibility(View.GONE);
		wava3.setVisibility(View.GONE);
		round.clearAnimation();
		wava1.clearAnimation();
		wava2.clearAnimation();
		wava3.clearAnimation();
		frame.setClickable(true);

	}

	/**
	 * Posting through handler moves the boost completion from the worker thread to the handler's
	 * Looper.
	 */
	public void sendmsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	/**
	 * Message 1 ends a boost run; 546 and 819 only start the delayed waves. On the first boost it
	 * calls the SDK boost right away and shows the lower of current and baseline on the ring. Two
	 * seconds later the runnable hides the waves and opens the result dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 加速完成后进行的handler处理
			if (msg.what == 1) {
				wava1.setVisibility(View.VISIBLE);
				wava2.setVisibility(View.VISIBLE);
				wava3.setVisibility(View.VISIBLE);
				showWaveAnimation();
				round.startAnimation(rotateAnimation);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						cancalWaveAnimation();

						Log.e("show dialog", "handler running");

						// full marks that usage did not drop below the baseline; the label then
						// shows the baseline instead of the higher reading. Example: baseline 70
						// and current 62 give label 62% and full false; current 74 gives label 70%
						// and full true.
						boolean full = false;

						if (firstBoost) {
							if (memoryTool(0) <= priviousMemory) {
								pro.setText(String.valueOf(memoryTool(0)) + "%");
								full = false;
							} else {
								pro.setText(String.valueOf(priviousMemory) + "%");
								full = true;
							}

							Log.i("tag", "runnable里面的 已用内存" + memoryTool(0));
							Log.i("tag", "runnable里面的初始内存" + priviousMemory);

							show_dialog(context, full);
							// firstBoost is cleared only here, two seconds into the first run, and
							// firstAvaibleMemory keeps the reading taken at that moment. Later
							// runs reuse it for the ring and always show the best-status text.
							firstBoost = false;
							firstAvaibleMemory = memoryTool(0);
						} else {
							show_dialog(context, true);
						}

					}
				}, 2000);
				// 第一次加速时调用boost清理内存，之后显示第一次加速后的结果
				if (firstBoost) {
					Log.i("tag", "方法里面未boost前的 已用内存" + memoryTool(0));
					Log.i("tag", "方法里面未boost前的初始内存" + priviousMemory);

					RiseSdk.Instance().boost();

					Log.i("tag", "方法里面boost后的 已用内存" + memoryTool(0));
					Log.i("tag", "方法里面boost后的初始内存" + priviousMemory);

					if (memoryTool(0) <= priviousMemory) {
						round.setProgress(memoryTool(0));
					} else {
						round.setProgress(priviousMemory);
					}

				} else {
					// After the first boost, the ring shows the stored reading instead of a fresh
					// one.
					round.setProgress(firstAvaibleMemory);
				}
			} else if (msg.what == 546) {
				wava2.startAnimation((aniSet2));
			} else if (msg.what == 819) {
				wava3.startAnimation(aniSet3);
			}
		}
	};

	// 第一次boost后的已用内存百分比
	private int firstAvaibleMemory;
	// 点击boost之后进行比较的基数（初始已用内存百分比）
	private int priviousMemory;
	// 判断是不是第一次进行boost
	private boolean firstBoost = true;

	// 获取内存

	private int memoryTool(int choose) {
		// Returns used memory as a whole percentage when choose is 0, and total memory in MB
		// otherwise. CommonUtil.boost runs on every call, including each label and log reading
		// above.
		CommonUtil.boost(context);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		int num = 0;
		float now = CommonUtil.getAvailMemory(context);
		// totalMem is divided as a long, so the MB value is truncated before it becomes a float.
		// Example: available 1024 and total 4096 give 100 - (int) 25.0 = 75; any nonzero choose
		// returns 4096.
		float total = mi.totalMem / (1024 * 1024);
		num = 100 - (int) (now / total * 100);
		if (choose != 0) {

			num = (int) total;

		}
		return num;
	}

	// 显示加速结果对话框
	public void show_dialog(Context contex, boolean full) {
		// Builds a new view and Dialog on every call. When full is false on the first boost, the
		// freed amount is (baseline - current) percent of total MB in integer arithmetic: baseline
		// 70, current 60 and total 4096 give 10 * 4096 / 100 = 409.
		LayoutInflater inflater = (LayoutInflater) contex.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ls_dialog_frame1, null);
		TextView text_description = (TextView) view.findViewById(R.id.text_description);
		if (full || !firstBoost) {
			text_description.setText(context.getString(R.string.best_status));
		} else {
			text_description.setText(
					context.getString(R.string.clean) + "\n" + (priviousMemory - memoryTool(0)) * memoryTool(1) / 100
							+ context.getString(R.string.clean_memory));
		}

		final Dialog dialog = new Dialog(contex, R.style.add_dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_anim);
		// TYPE_SYSTEM_ERROR puts the dialog in a system window layer, so it can appear over the
		// lock screen without an activity; this window type needs the SYSTEM_ALERT_WINDOW
		// permission.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		dialog.show();

		ImageView btn = (ImageView) view.findViewById(R.id.delete);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	// 返回动画集合
	private AnimationSet getNewAnimationSet() {
		// Each set scales its image from 1.0 to 1.3 around its center while fading alpha from 1.0
		// to 0.1 over 900 ms. Both children repeat indefinitely until cancalWaveAnimation calls
		// clearAnimation.
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(900);
		sa.setRepeatCount(Animation.INFINITE);

		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		as.setDuration(900);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);

		return as;
	}

	// 关闭密码对话框
	public void closePassWordDialog() {

		// Expects mDialog and themeBitmap to have been set by showPassWordDialog, and logs an
		// unlock with password before tearing the dialog down.
		RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.UNLOCK_TIMERS, TrackEvent.UNLOCK_WITH_PASSWORD, 0l);

		/**
		 * 回收背景图片
		 */
		themeDialogBK = null;
		// Dismissing before recycling stops the dialog window from drawing its BitmapDrawable over
		// a recycled bitmap. The fields are then cleared so the next dialog starts from scratch.
		mDialog.dismiss();
		themeBitmap.recycle();
		themeBitmap = null;
		show = null;
		mDialog = null;
	}

	/**
	 * 显示密码输入对话框
	 */
	public void showPassWordDialog(int chooseNum, String url) {
		// Each call rebuilds the themed view. The theme package comes from StorageUtil under
		// "themepkg", with this app's package passed as the second argument, and ResFactory loads
		// the layout, the tagged mask and the background bitmap from it.
		try {
			RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE, TrackEvent.ENTER_PASSWORD_INTERFACE_TIMERS, "", 0l);

			resFa.setResContext(StorageUtil.getDB("themepkg", context.getPackageName()));

			rootView = resFa.getResView("ls_password_show");
			dialogMask = (RelativeLayout) rootView.findViewWithTag("password_mask");
			// Alpha 150 of 255 lays a black tint of about 59 percent over the themed background
			// behind the password form.
			dialogMask.setBackgroundColor(Color.argb(150, 0, 0, 0));
			themeBitmap = resFa.getResBitmap("beijing", true, null);
		} catch (OutOfMemoryError e) {
			// Running out of memory while loading theme resources ends the whole process instead
			// of showing a dialog.
			System.exit(0);
		}
		// The dialog cannot be dismissed by touching outside it, and it uses the system window
		// type so it shows over the lock screen.
		builder = new AlertDialog.Builder(context, R.style.service_alertdialog);
		mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setBackgroundDrawable(new BitmapDrawable(themeBitmap));
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		if (show != null) {
			show = null;
		}
		// chooseNum is one of the ShowPassWord.OPEN_* modes passed by the click listener, and url
		// is passed through unchanged; the new ShowPassWord works on rootView, which becomes the
		// dialog content.
		show = new ShowPassWord(context, rootView, chooseNum, url);
		mDialog.show();

		// Content is set after show because AlertDialog installs its own layout when first shown;
		// setting it afterwards lets rootView replace that layout.
		mDialog.setContentView(rootView);
	}

}
