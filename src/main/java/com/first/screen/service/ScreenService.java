/*
 * Runs a long-lived lock screen service. onCreate builds the lock, window and listen dialogs and
 * the system managers, and registers receivers for downloads, external media and screen on/off;
 * the system keyguard stays disabled while the screen receiver is registered. Other components
 * drive the service by starting it with one of the ACTION_* intents, which onStartCommand
 * dispatches by string comparison to quick-setting toggles, tool launches that first close the
 * lock dialog, music playback control, or showing and hiding dialogs. The lock dialog field is
 * shared by onStartCommand and the screen receiver; both create it lazily and set it to null after
 * closing it. Bound clients read playback state through ScreenLocalBinder, and onDestroy tears
 * everything down and then starts the service again.
 */
package com.first.screen.service;

import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import com.first.screen.activity.SettingActivity;

import com.first.screen.application.MyApplication;
import com.first.screen.dialog.ListenDialog;
import com.first.screen.dialog.MainLockDialog;
import com.first.screen.dialog.ShowPassWord;
import com.first.screen.dialog.WindowDialog;
import com.first.screen.fangcm.NewMainActivity;
import com.first.screen.fragment.MainFrameFragment;
import com.first.screen.util.Constant;
import com.first.screen.util.FlashLight;
import com.first.screen.util.LogUtil;
import com.first.screen.util.MusicPlayController;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.ToastUtil;
import com.first.screen.util.Util;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

public class ScreenService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener {

	/**
	 * Each ACTION_* string is the action of an intent passed to startService. onStartCommand
	 * matches it with equals, so a sender must use exactly these constants. Any unknown action
	 * falls through every branch and does nothing.
	 */
	public static final String ACTION_WIFI_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_WIFI_TOGGLE";
	public static final String ACTION_NETWORK_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_NETWORK_TOGGLE";
	public static final String ACTION_NODISTURB_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_NODISTURB_TOGGLE";
	public static final String ACTION_AIRPLANE_MODE_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_AIRPLANE_MODE_TOGGLE";
	public static final String ACTION_BLUETOOTH_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_BLUETOOTH_TOGGLE";
	public static final String ACTION_GPS_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_GPS_TOGGLE";
	public static final String ACTION_ROTATION_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_ROTATION_TOGGLE";
	public static final String ACTION_FLASHLIGHT_TOGGLE = "com.first.screen.ios.ScreenService.ACTION_FLASHLIGHT_TOGGLE";
	public static final String ACTION_FLASHLIGHT_STATE_QUERY = "com.first.screen.ios.ScreenService.ACTION_FLASHLIGHT_STATE_QUERY";
	public static final String ACTION_DIAL = "com.first.screen.ios.ScreenService.ACTION_DIAL";
	public static final String ACTION_CAMERA = "com.first.screen.ios.ScreenService.ACTION_CAMERA";
	public static final String ACTION_CLOCK_SETTING = "com.first.screen.ios.ScreenService.ACTION_CLOCK_SETTING";
	public static final String ACTION_CACULATOR = "com.first.screen.ios.ScreenService.ACTION_CACULATOR";

	/**
	 * Music actions, each forwarded one-to-one to the matching process*Request method of
	 * mMusicPlayController.
	 */
	public static final String ACTION_PLAY = "com.first.screen.ios.ScreenService.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.first.screen.ios.ScreenService.ACTION_PAUSE";
	public static final String ACTION_STOP = "com.first.screen.ios.ScreenService.ACTION_STOP";
	public static final String ACTION_PREVIOUS = "com.first.screen.ios.ScreenService.ACTION_PREVIOUS";
	public static final String ACTION_NEXT = "com.first.screen.ios.ScreenService.ACTION_NEXT";

	/**
	 * Let other components switch the screen receiver and the keyguard disabling on and off
	 * without changing the lock screen preference.
	 */
	public static final String ACTION_REGISTER_SCREEN_RECEIVER = "com.first.screen.ios.ScreenService.ACTION_REGISTER_SCREEN_RECEIVER";
	public static final String ACTION_UNREGISTER_SCREEN_RECEIVER = "com.first.screen.ios.ScreenService.ACTION_UNREGISTER_SCREEN_RECEIVER";

	public static final String ACTION_DOWNLOAD_SCREEN_WALLPAPER = "com.first.screen.ios.ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER";
	public static final String ACTION_STAY_FOREGROUND_FOR_DRAGBALL = "com.first.screen.ios.ScreenService.ACTION_STAY_FOREGROUND_FOR_DRAGBALL";
	public static final String ACTION_SHOW_DRAGBALL = "com.first.screen.ios.ScreenService.ACTION_SHOW_DRAGBALL";
	public static final String ACTION_SETTING = "com.first.screen.ios.ScreenService.ACTION_SETTING";
	public static final String ACTION_CLOSEDIALOG = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG";
	public static final String ACTION_OPEN_WINDOWDIALOG = "com.first.screen.ios.ScreenService.ACTION_OPEN_WINDOWDIALOG";
	public static final String ACTION_DIALOG_DOWNLOADWALLPAPER = "com.first.screen.ios.ScreenService.ACTION_DIALOG_DOWNLOADWALLPAPER";
	public static final String ACTION_ROCKET_TIMER = "com.first.screen.ios.ScreenService.ACTION_ROCKET_TIMER";
	public static final String ACTION_CHANGELOCKBG = "com.first.screen.ios.ScreenService.ACTION_CHANGELOCKBG";
	public static final String ACTION_PASSWORDDIALOG = "com.first.screen.ios.ScreenService.ACTION_PASSWORDDIALOG";
	
	/**
	 * The CLOSEDIALOG_BY* actions mirror the plain tool actions above. The difference is that they
	 * also close the password dialog on the lock dialog's bottom layout before the lock dialog
	 * itself is closed.
	 */
	public static final String ACTION_CLOSEDIALOG_BYCAMERA = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYCAMERA";
	public static final String ACTION_CLOSEDIALOG_BYCLOCK = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYCLOCK";
	public static final String ACTION_CLOSEDIALOG_BYCACULATOR = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYCACULATOR";
	public static final String ACTION_CLOSEDIALOG_BYGPS = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYGPS";
	public static final String ACTION_CLOSEDIALOG_BYCALLING = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYCALLING";
	public static final String ACTION_OPENPASSWORDDIALOG = "com.first.screen.ios.ScreenService.ACTION_OPENPASSWORDDIALOG";
	public static final String ACTION_QUICKCLOSE = "com.first.screen.ios.ScreenService.ACTION_QUICKCLOSE";
	public static final String ACTION_BACKTOSCREEN = "com.first.screen.ios.ScreenService.ACTION_BACKTOSCREEN";
	public static final String ACTION_OPENPASSWORDDIALOG_WEATHER = "com.first.screen.ios.ScreenService.ACTION_OPENPASSWORDDIALOG_WEATHER";
	public static final String ACTION_CLOSEDIALOG_BYURL = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYURL";
	public static final String ACTION_OPENAPPLOCK = "com.first.screen.ios.ScreenService.ACTION_OPENAPPLOCK";
	public static final String ACTION_CLOSEDIALOG_BYAPPLOCK = "com.first.screen.ios.ScreenService.ACTION_CLOSEDIALOG_BYAPPLOCK";
	public static final String ACTION_CREATE_LISTENDIALOG = "com.first.screen.ios.ScreenService.ACTION_CREATE_LISTENDIALOG";
	public static final String ACTION_DISMISS_LISTENDIALOG = "com.first.screen.ios.ScreenService.ACTION_DISMISS_LISTENDIALOG";
	
	/**
	 * Build.MODEL, read once in onCreate; modelPrefix keeps the part before the first hyphen.
	 */
	private String phoneModel;
	private String modelPrefix;
	private WindowDialog windowDialog;
	/**
	 * May be null. Tool and close actions null it after closing it, and ACTION_SETTING or a
	 * screen-off event rebuilds it. Actions that call it without a null check rely on it being
	 * live; otherwise the exception is swallowed by the catch around onStartCommand.
	 */
	private MainLockDialog lockDlg;
	private ListenDialog listenDialog ;

	private static final String TAG = ScreenService.class.getSimpleName();

	private FlashLight mFlashLight = null;
	private MusicPlayController mMusicPlayController = null;

	private ScreenLocalBinder mBinder = new ScreenLocalBinder();

	/**
	 * Only cancelled and purged in onDestroy; no task is scheduled on it here.
	 */
	private Timer mTimer = new Timer();

	private AudioManager mAudioManager = null;
	private WifiManager mWifiManager = null;
	private ConnectivityManager mConnectivityManager = null;
	/**
	 * Keyguard handle used to disable the system keyguard while the screen receiver is registered
	 * and to re-enable it afterwards.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock = null;
	private SharedPreferences mDefaultPreferences = null;
	/**
	 * True exactly while mScreenReceiver is registered and the keyguard is disabled. It guards
	 * both registerScreenReceiver and unregisterScreenReceiver against doing their work twice.
	 */
	private boolean mIsScreenReceiverRegistered = false;

	@Override
	public void onCreate() {
		LogUtil.i(TAG, "onCreate");
		RiseSdk.Instance().onCreate(this);
	
		// Example: a model string of "SM-G930F" gives the prefix "SM", which selects the first
		// calculator component below. A model with no hyphen keeps the whole string as its prefix.
		phoneModel = Build.MODEL;
		modelPrefix = phoneModel.split("-")[0];
		// context must be set before the WindowDialog below and before any dialog or package
		// lookups in onStartCommand use it.
		context = this;
		// The storage layer is initialised before the getDB calls further down ("tooluse" here,
		// "setting_screencheck" inside registerScreenReceiver).
		StorageUtil.initDB(ScreenService.this);
		super.onCreate();
		
		listenDialog = ListenDialog.createInstance(getApplicationContext());
		// "tooluse" defaults to true when unset, so on a fresh install the listen dialog is shown
		// straight away.
		if(StorageUtil.getDB("tooluse",true)){
			listenDialog.show();
		}
		
		windowDialog = new WindowDialog(context, R.layout.dialog_train);
		// 初始化
		lockDlg  = new MainLockDialog(getApplicationContext());
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Must be assigned before registerScreenReceiver runs, because that method calls
		// disableKeyguard on it.
		mKeyguardLock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("keyguard");

		mMusicPlayController = new MusicPlayController(this);
		mFlashLight = new FlashLight(this);

		startWatchingExternalStorage();
		mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Register the screen receiver before the preference listener, so the initial state comes
		// from storage and later changes come from onSharedPreferenceChanged.
		registerScreenReceiver();
		
		mDefaultPreferences.registerOnSharedPreferenceChangeListener(this);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);// 注册下载完成
		registerReceiver(mDownloadReceiver, filter);
	}

	/**
	 * Handles the system's download-complete broadcast by looking up the finished download and
	 * logging its local URI. It does not change any state.
	 */
	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				LogUtil.d(TAG, "ACTION_DOWNLOAD_COMPLETE");
				// -1 is the fallback when the broadcast carries no download id, and the method
				// stops there.
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(id == -1) {
					return;
				}
				DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				// The query is filtered by this single id, so at most the first row matters. The
				// cursor is closed whether or not it had rows.
				Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String saveUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					LogUtil.d(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd,\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8def\u951f\u65a4\u62f7:" + saveUri);
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
		if(intent == null) {
			return START_STICKY;
		}
		if(intent.getAction()==null){
			return START_STICKY;
		}
		LogUtil.i(TAG, "onStartCommand" + intent.getAction());
		LogUtil.i(TAG, "onStartCommand : " + intent.getAction());
		if (intent.getAction().equals(ACTION_FLASHLIGHT_TOGGLE)) {
			mFlashLight.toggle();
		}else if (intent.getAction().equals(ACTION_CLOCK_SETTING)) {
			// Tool-launch pattern: hide the window dialog, close the lock dialog through
			// closedByTool and drop it, then start the activity in a new task. The flag is needed
			// because the start comes from a Service, not an Activity.
			try {
				windowDialog.dismiss();
				if (lockDlg != null) {
					lockDlg.closedByTool();
					lockDlg = null;
				}
				startActivity(new Intent(AlarmClock.ACTION_SET_ALARM).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (intent.getAction().equals(ACTION_CACULATOR)) {
			try{
				Log.e("tag", "screenservice caculator");
				windowDialog.dismiss();
				if (lockDlg != null) {
					lockDlg.closedByTool();
					lockDlg = null;
				}
				// Picks an explicit calculator component from the model prefix. If that component
				// does not exist, startActivity throws and the catch below tries the package
				// stored in preferences.
				if(modelPrefix.equals("SM")){
					startActivity(new Intent()
					.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				
				}else{
					startActivity(new Intent()
					.setClassName("com.android.calculator2", "com.android.calculator2.Calculator")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}catch(Exception e){
				e.printStackTrace();
				try{
					// A missing preference becomes "". getLaunchIntentForPackage then returns null
					// for a package it cannot resolve, and the resulting exception leads to the
					// no-calculator toast.
					String systemCaculator = mDefaultPreferences.getString(Constant.PREF_KEY_SYSTEM_CACULATOR, null);
					if (systemCaculator == null) {
						systemCaculator = "";
					}
					LogUtil.i(TAG, "System Caculator package name:" + systemCaculator);
					startActivity(getPackageManager().getLaunchIntentForPackage(systemCaculator).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch(Exception e1){
					e1.printStackTrace();
					ToastUtil.showToastForShortDuration(R.string.there_is_no_caculator);
				}
			}
			
		}else if (intent.getAction().equals(ACTION_CAMERA)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if (intent.getAction().equals(ACTION_DIAL)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if (intent.getAction().equals(ACTION_AIRPLANE_MODE_TOGGLE)) {
			// Only the exact value "0" switches airplane mode on; any other value switches it off.
			// Only a system app may write this Global setting and send its broadcast; any other app
			// gets the airplane mode settings instead.
			try {
				if (Settings.Global.getString(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON).equals("0")) {
					Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
				} else {
					Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
				}
				sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
			} catch (SecurityException e) {
				startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}else if (intent.getAction().equals(ACTION_GPS_TOGGLE)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if (intent.getAction().equals(ACTION_WIFI_TOGGLE)) {
			// Only the two settled states are toggled. While Wi-Fi is enabling, disabling or in an
			// unknown state, the request is ignored.
			if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
				mWifiManager.setWifiEnabled(true);
			} else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				mWifiManager.setWifiEnabled(false);
			}
		}else if (intent.getAction().equals(ACTION_NETWORK_TOGGLE)) {
			// Starts from whether any network is connected. The reflective read below replaces it
			// with the real mobile-data flag, but if reflection fails first, the connectivity
			// value decides whether the settings screen opens.
			boolean enableBeforeClick = false;
			try {
				NetworkInfo networkinfo = mConnectivityManager.getActiveNetworkInfo(); 
				if (networkinfo != null && networkinfo.isConnected()) {
					enableBeforeClick = true;
				}
	                Class<?> cmClass = mConnectivityManager.getClass();
	                Class[] argClasses = new Class[1];
	                argClasses[0] = boolean.class;

	                // Mobile data is toggled through hidden ConnectivityManager methods
	                Method methodGetMobileDataEnabled = cmClass.getMethod("getMobileDataEnabled");
	                // The new state is the inverse of the current flag. Example: data on (true)
	                // leads to setMobileDataEnabled(false), and the local broadcast carries false.
	                enableBeforeClick = (Boolean) methodGetMobileDataEnabled.invoke(mConnectivityManager);

	                Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);
	                method.invoke(mConnectivityManager, !enableBeforeClick);
	            
	                
	                // Listeners inside the app learn the new mobile-data state through this
	                // app-local broadcast, because no system broadcast is sent here.
	                LocalBroadcastManager.getInstance(this).sendBroadcast(
	                		new Intent(Constant.ACTION_MOBILE_NETWORK_STATE_CHANGE).putExtra(
	                				Constant.EXTRA_KEY_MOBILE_NETWORK_ENABLE, !enableBeforeClick));
	                
	                LogUtil.d(TAG, "setMobileDataEnabled" + !enableBeforeClick);
			} catch (Exception e) {
				LogUtil.d(TAG, "reflect to MobileDataEnabled failed");
				e.printStackTrace();
				// The data settings screen opens only when data was believed off, so the user can
				// turn it on by hand.
				if (!enableBeforeClick) {
					try {
						startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}else if (intent.getAction().equals(ACTION_BLUETOOTH_TOGGLE)) {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				// Device does not support Bluetooth
				ToastUtil.showToastForShortDuration(R.string.there_is_no_bluetooth);
			} else {
				if (bluetoothAdapter.isEnabled()) {
					bluetoothAdapter.disable();
				} else {
					bluetoothAdapter.enable();
				}
			}
		}else if (intent.getAction().equals(ACTION_NODISTURB_TOGGLE)) {
			// Silent and vibrate both go to normal, and normal goes to vibrate. Any other ringer
			// value is left unchanged.
			switch (mAudioManager.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				break;
			}
		}else if (intent.getAction().equals(ACTION_ROTATION_TOGGLE)) {
			// Rotation flips between "0" (locked) and "1" (auto). Any value other than "0" is
			// treated as on and becomes "0".
			if (Settings.System.getString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION).equals("0")) {
				Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "1");
			} else {
				Settings.System.putString(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, "0");
			}
			
		}else if (intent.getAction().equals(ACTION_PLAY)) {
			mMusicPlayController.processPlayRequest();
		}else if (intent.getAction().equals(ACTION_PAUSE)) {
			mMusicPlayController.processPauseRequest();
		}else if (intent.getAction().equals(ACTION_STOP)) {
			mMusicPlayController.processStopRequest();
		}else if (intent.getAction().equals(ACTION_PREVIOUS)) {
			mMusicPlayController.processPreviousRequest();
		}else if (intent.getAction().equals(ACTION_NEXT)) {
			mMusicPlayController.processNextRequest();
		}else if (intent.getAction().equals(ACTION_REGISTER_SCREEN_RECEIVER)) {
			registerScreenReceiver();
		}else if (intent.getAction().equals(ACTION_UNREGISTER_SCREEN_RECEIVER)) {
			unregisterScreenReceiver();
		}else if (intent.getAction().equals(ACTION_DOWNLOAD_SCREEN_WALLPAPER)) {
			// Sends message code 8 to the handler registered under MainFrameFragment's class name.
			// The null check skips the send when no handler is held.
			Handler handler = MyApplication.mHandlers.get(MainFrameFragment.class.getName()).get();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(8, -1, -1, 0));
			}
		}else if (intent.getAction().equals(ACTION_STAY_FOREGROUND_FOR_DRAGBALL)) {
			// Nothing to do for this action
		}else if (intent.getAction().equals(ACTION_SHOW_DRAGBALL)) {
			LogUtil.d(TAG, "ACTION_SHOW_DRAGBALL");
		}else if (intent.getAction().equals(ACTION_SETTING)) {
			if (lockDlg == null) {
				// Rebuilt on demand because tool actions set the field to null after closing the
				// dialog.
				lockDlg  = new MainLockDialog(context);
			}
			
			// "onCalling" acts as a one-shot skip flag. When it is set, this request only clears
			// and saves it and does not show the lock dialog; the next request shows it again. The
			// screen-off receiver applies the same rule.
			if(StorageUtil.getDB("onCalling", false)){
				StorageUtil.putDB("onCalling",false);
				StorageUtil.saveDB();
			}else{
				lockDlg.ownerShow(context);
				lockDlg.resumeViewpageItem();
			}
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG)) {
			// Requires a live lock dialog; cancelDialog closes it without the tool-close path used
			// elsewhere.
			lockDlg.cancelDialog();
			lockDlg = null;
		}else if (intent.getAction().equals(ACTION_OPEN_WINDOWDIALOG)) {
			windowDialog.show();
		}else if (intent.getAction().equals(ACTION_DIALOG_DOWNLOADWALLPAPER)) {
			// Same message code 8 as ACTION_DOWNLOAD_SCREEN_WALLPAPER, but sent to the handler
			// registered under MainLockDialog's class name.
			Handler handler = MyApplication.mHandlers.get(MainLockDialog.class.getName()).get();
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(8, -1, -1, 0));
			}
		}else if (intent.getAction().equals(ACTION_ROCKET_TIMER)) {
			// Stopping before starting restarts the dialog's timer, so repeated requests do not
			// stack timers.
			lockDlg.stopTimer();
			lockDlg.startTimer();
		}else if (intent.getAction().equals(ACTION_CHANGELOCKBG)) {// 修改锁屏背景的广播
	 		// Expects an int extra "screenpaperid". Without extras, getExtras returns null and the
	 		// outer catch absorbs the failure.
	 		int screenPaperId = intent.getExtras().getInt("screenpaperid");
			lockDlg.changeBG(screenPaperId);
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYCAMERA)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.getBottomRelativeLayout().closePassWordDialog();
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYCLOCK)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.getBottomRelativeLayout().closePassWordDialog();
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(AlarmClock.ACTION_SET_ALARM).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYCACULATOR)) {
			try{
				Log.e("tag", "screenservice caculator");
				windowDialog.dismiss();
				if (lockDlg != null) {
					lockDlg.getBottomRelativeLayout().closePassWordDialog();
					lockDlg.closedByTool();
					lockDlg = null;
				}
				
				if(modelPrefix.equals("SM")){
					startActivity(new Intent()
					.setClassName("com.sec.android.app.popupcalculator", "com.sec.android.app.popupcalculator.Calculator")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				
				}else{
					startActivity(new Intent()
					.setClassName("com.android.calculator2", "com.android.calculator2.Calculator")
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}catch(Exception e){
				e.printStackTrace();
				try{
					String systemCaculator = mDefaultPreferences.getString(Constant.PREF_KEY_SYSTEM_CACULATOR, null);
					LogUtil.i(TAG, "System Caculator package name:" + systemCaculator);
					if (systemCaculator == null) {
						systemCaculator = "";
					}
					startActivity(getPackageManager().getLaunchIntentForPackage(systemCaculator).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}catch(Exception e1){
					e1.printStackTrace();
					ToastUtil.showToastForShortDuration(R.string.there_is_no_caculator);
				}
			}
			}
		else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYGPS)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.getBottomRelativeLayout().closePassWordDialog();
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYCALLING)) {
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.getBottomRelativeLayout().closePassWordDialog();
				lockDlg.closedByTool();
				lockDlg = null;
			}
			startActivity(new Intent(Intent.ACTION_DIAL).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
		}else if (intent.getAction().equals(ACTION_OPENPASSWORDDIALOG)) {
			// Opens the password dialog in QUICKCLOSE mode with no payload. A later
			// ACTION_QUICKCLOSE or ACTION_BACKTOSCREEN closes it.
			lockDlg.getBottomRelativeLayout().showPassWordDialog(ShowPassWord.QUICKCLOSE, null);
		}else if (intent.getAction().equals(ACTION_QUICKCLOSE)) {
			// Closes the password dialog first, then the lock dialog itself. ACTION_BACKTOSCREEN
			// below closes only the password dialog and leaves the lock screen in place.
			lockDlg.getBottomRelativeLayout().closePassWordDialog();
			if (lockDlg != null) {
				lockDlg.closedByTool();
				lockDlg = null;
			}
		
		}else if (intent.getAction().equals(ACTION_BACKTOSCREEN)) {
			lockDlg.getBottomRelativeLayout().closePassWordDialog();
		}else if (intent.getAction().equals(ACTION_OPENPASSWORDDIALOG_WEATHER)) {
			String url = intent.getStringExtra("URL");
			// OPEN_URL carries the "URL" extra, which may be null, into the password dialog.
			lockDlg.getBottomRelativeLayout().showPassWordDialog(ShowPassWord.OPEN_URL,url);
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYURL)) {
			String packageName = intent.getStringExtra("URL");
			String packageName2 = intent.getStringExtra("URL2");
			// "URL2" holds a package entry. If it is installed, the incoming intent, with its
			// action and extras, is redirected to NewMainActivity with themeExist set to true.
			// Otherwise only the text before the first "|" is used, e.g. "a.b.c|x" becomes
			// "a.b.c", and passed to Util.openPlayStore.
			if(Util.hasPackage(context,packageName2)){
					startActivity(intent.setClass(context, NewMainActivity.class).putExtra("themeExist",true));
				}else{
					String newPkg = packageName2.split("\\|")[0];
					Util.openPlayStore(context,newPkg);
					}
			// After either launch, the password dialog and then the lock dialog are closed, and
			// the field is dropped so the next show builds a new one.
			lockDlg.getBottomRelativeLayout().closePassWordDialog();
			lockDlg.cancelDialog();
			lockDlg = null;
		}else if (intent.getAction().equals(ACTION_OPENAPPLOCK)) {
			// exit records whether a matching launcher activity was started. The scan stops at the
			// first launcher entry whose package name contains the checked string. If none
			// matches, Util.openPlayStore is used instead.
			boolean exit = false;
			PackageManager packageManager = context.getPackageManager();  
			Intent themeIntent= new Intent(Intent.ACTION_MAIN, null);
			themeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(themeIntent, PackageManager.GET_ACTIVITIES);
			 String pkg = null;
			for(ResolveInfo info : apps){
				pkg = info.activityInfo.packageName;
				String cls = info.activityInfo.name;
				if(!pkg.contains("com.privacy.lock"))
					continue;
			    ComponentName componet = new ComponentName(pkg, cls); 
			    // The incoming command intent is reused: its component is set to the matched
			    // activity and the new-task flag is added before it is started.
			    intent.setComponent(componet);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    exit = true;
			    context.startActivity(intent);
				break;
			}
				
			if(!exit) {
				Util.openPlayStore(context,"com.privacy.lock");
			}
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.closedByTool();
			}
			lockDlg = null;
			// Returns early with the same value as the common exit at the end of the method.
			return START_STICKY;
		}else if (intent.getAction().equals(ACTION_CLOSEDIALOG_BYAPPLOCK)) {
			// Same launcher scan as ACTION_OPENAPPLOCK, but the password dialog is also closed
			// before the lock dialog.
			boolean exit = false;
			PackageManager packageManager = context.getPackageManager();  
			Intent themeIntent= new Intent(Intent.ACTION_MAIN, null);
			themeIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(themeIntent, PackageManager.GET_ACTIVITIES);
			 String pkg = null;
			for(ResolveInfo info : apps){
				 pkg = info.activityInfo.packageName;
				String cls = info.activityInfo.name;
				if(!pkg.contains("com.privacy.lock"))
					continue;
			    ComponentName componet = new ComponentName(pkg, cls); 
			    intent.setComponent(componet);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    exit = true;
			    context.startActivity(intent);
				break;
			}
				
			if(!exit) {
				Util.openPlayStore(context,"com.privacy.lock");
			}
			
			windowDialog.dismiss();
			if (lockDlg != null) {
				lockDlg.getBottomRelativeLayout().closePassWordDialog();
				lockDlg.closedByTool();
				lockDlg = null;
			}
			return START_STICKY;
		}else if (intent.getAction().equals(ACTION_CREATE_LISTENDIALOG)) {
			// Both dialogs are shown only while "tooluse" is on (default true), matching the check
			// in onCreate.
			if(StorageUtil.getDB("tooluse",true)){
				listenDialog.show();
				windowDialog.show();
			}
		}
		else if(intent.getAction().equals(ACTION_DISMISS_LISTENDIALOG)){
			 // The listen dialog is cancelled only when "tooluse" is off, so this request has no
			 // effect while the tool is still enabled.
			 if(!StorageUtil.getDB("tooluse",true)){
				 listenDialog.cancel();
			 }
			 
		}
		
		}catch(Exception e) {
			e.printStackTrace();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		Log.i("OnDestroy", "Service is destroied--------");
		mTimer.cancel();
		mTimer.purge();
		unregisterReceiver(mExternalStorageReceiver);
		unregisterReceiver(mDownloadReceiver);
		if (mIsScreenReceiverRegistered) {
			unregisterReceiver(mScreenReceiver);
			mKeyguardLock.reenableKeyguard();
		}
		if (lockDlg != null) {
			lockDlg = null;
		}
		listenDialog.dismiss();
		mMusicPlayController.release();
		mMusicPlayController = null;
		mFlashLight = null;
		mTimer = null;
		mWifiManager = null;
		mAudioManager = null;
		mConnectivityManager = null;
		mKeyguardLock = null;
		mExternalStorageReceiver = null;
		mDownloadReceiver = null;
		mScreenReceiver = null;
		// Starts this service again from its own onDestroy, so stopping it leads to a new instance
		// that runs onCreate again.
		startService(new Intent(this, ScreenService.class));

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.i(TAG, "onBind");
		return mBinder;
	}

	/**
	 * Lets bound clients in the same process query playback state. Both methods delegate to
	 * mMusicPlayController, which onDestroy sets to null.
	 */
	public class ScreenLocalBinder extends Binder {
		public int getPlaybackState() {
			return mMusicPlayController.getPlaybackState();
		}

		public Bundle getPlayingSongInfo() {
			return mMusicPlayController.getPlayingSongInfo();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(SettingActivity.KEY_LOCKSCREEN_ENABLE)) {
			if (sharedPreferences.getBoolean(SettingActivity.KEY_LOCKSCREEN_ENABLE, true)) {
				registerScreenReceiver();
			} else {
				unregisterScreenReceiver();
			}
			
		}
	}

	/**
	 * Shows the lock dialog when the screen turns off, so it is already in place when the screen
	 * comes back on. It logs screen-on events and reads the close-system-dialogs reason without
	 * acting on it.
	 */
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		// Extra key and values carried by ACTION_CLOSE_SYSTEM_DIALOGS: the extra names the reason,
		// and its value distinguishes the home key from the recent-apps key.
		private static final String SYSTEM_REASON = "reason";
		private static final String SYSTEM_HOME_KEY = "homekey";
		private static final String SYSTEM_RECENT_APPS = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_OFF");
				if (lockDlg == null) {
					lockDlg  = new MainLockDialog(context);
				}
				
				try {
					// The same one-shot "onCalling" skip as ACTION_SETTING. The three catch blocks
					// are needed because ownerShow declares these reflection exceptions.
					if(StorageUtil.getDB("onCalling", false)) {
						StorageUtil.putDB("onCalling",false);
						StorageUtil.saveDB();
					}else{
						lockDlg.ownerShow(context);
						lockDlg.resumeViewpageItem();
					}
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				this.abortBroadcast();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				LogUtil.i(TAG, "onReceive--->ACTION_SCREEN_ON");
				this.abortBroadcast();
			} else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {
					if (reason.equals(SYSTEM_HOME_KEY)) {
						// home key pressed: nothing to do
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						
					}
				}
			}
		}
	};

	/**
	 * Stops playback and clears the controller's cursor when external media goes away, and
	 * re-initialises the controller when media is mounted again.
	 */
	private BroadcastReceiver mExternalStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
					|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
				LogUtil.i(TAG, "SD\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u72e1\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8bd3\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u90d1\u951f\u65a4\u62f7\u951f\u9175\uff36\ufffd");
				mMusicPlayController.processStopRequest();
				// Passing null drops the cursor that pointed at media on the removed storage.
				mMusicPlayController.swapCursor(null);
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				LogUtil.i(TAG, "SD\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u622a\uff4f\u62f7\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u8857\u8be7\u62f7\u951f\u811a\u7678\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
				mMusicPlayController.init();
			}
		}
	};

	private void startWatchingExternalStorage() {
		// The media actions are delivered with file: URIs, so without the "file" data scheme this
		// filter would match none of them.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addDataScheme("file");
		registerReceiver(mExternalStorageReceiver, intentFilter);
	}

	private void registerScreenReceiver() {
		// "setting_screencheck" defaults to true. Once unregisterScreenReceiver has stored false,
		// this method does nothing until that value is set to true again.
		if(StorageUtil.getDB("setting_screencheck",true)){
		// The flag check keeps the receiver from being registered twice and disableKeyguard from
		// being called twice.
		if (!mIsScreenReceiverRegistered) {
			LogUtil.d(TAG, "registerScreenReceiver");
			mIsScreenReceiverRegistered = true;
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
			actionFilter.addAction(Intent.ACTION_SCREEN_ON);
			actionFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

			// Maximum priority asks to receive these broadcasts before other registered receivers.
			actionFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mScreenReceiver, actionFilter);
			// Paired with reenableKeyguard in unregisterScreenReceiver and onDestroy. The system
			// keyguard stays disabled for as long as the screen receiver is registered.
			mKeyguardLock.disableKeyguard();
		}
		}
	}

	/**
	 * Undoes registerScreenReceiver and also persists "setting_screencheck" as false, so later
	 * register calls are skipped. It does nothing when the receiver is not registered.
	 */
	private void unregisterScreenReceiver() {
		if (mIsScreenReceiverRegistered) {
			LogUtil.d(TAG, "unregisterScreenReceiver");
			mIsScreenReceiverRegistered = false;
			unregisterReceiver(mScreenReceiver);
			mKeyguardLock.reenableKeyguard();
			StorageUtil.putDB("setting_screencheck",false);
			StorageUtil.saveDB();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	private Context context = null;
	/**
	 * Builds a service PendingIntent for ACTION_SHOW_DRAGBALL with request code 0.
	 * FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent; the result is
	 * not stored.
	 */
	private	void setUpAsForeground() {
		Intent intent = new Intent(ACTION_SHOW_DRAGBALL);
		PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);						
	}
	
}
