/*
 * Shows a lock-screen bottom panel with tool buttons, shortcut toggles, a brightness slider and a
 * round progress gauge, and keeps the shortcut icons in step with system state. Taps on tools and
 * shortcuts are sent as intent actions to ScreenService, which does the toggling. The fragment
 * then sees the results through a broadcast receiver for Wi-Fi, Bluetooth, flashlight and
 * location, a content observer for auto-rotation, and a re-read of every shortcut in onResume.
 * Views are wired in onViewCreated; the context, the service binding, the receiver and the
 * observer are set up in onActivityCreated and released in onDestroy. Tapping the gauge starts a
 * worker thread that steps its progress, then hands off to a Handler that plays staggered wave
 * animations and, two seconds later, opens a dialog whose cancellation requests an ad.
 */
package com.first.screen.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.first.screen.service.ScreenService;
import com.first.screen.util.AnimationUtils;
import com.first.screen.util.FlashLight;
import com.first.screen.util.LogUtil;
import com.first.screen.util.MusicPlayController;
import com.first.screen.widget.RoundProgressBar;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

/**
 * The fragment itself is the click listener, the seek bar listener and the service connection, so
 * every callback below switches on the view id or handles the binding directly.
 */
public class BottomFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnection{
	WindowManager.LayoutParams wmParams; 
	LinearLayout mFloatLayout; 
	WindowManager mWindowManager;
	private static final String TAG = BottomFragment.class.getSimpleName();
	
	/**
	 * Stays null until onActivityCreated; checkNetwork, checkGPS, the dial click and show_dialog
	 * all read it, so they must not run before that callback.
	 */
	private Context context = null;
	
	// views
	private ImageView mView_Flashlight = null;
	private ImageView mView_Clock = null;
	private ImageView mView_Caculator = null;
	private ImageView mView_Camera = null;
	
	private ImageView mView_Wifi = null;
	private ImageView mView_Bluetooth = null;
	private ImageView mView_NoDisturb = null;
	private ImageView mView_Rotation = null;
	private ImageView mView_GPS = null;
	private ImageView mView_network = null;
	
	private LinearLayout mLinear_Wifi = null;
	private LinearLayout mLinear_Bluetooth = null;
	private LinearLayout mLinear_NoDisturb = null;
	private LinearLayout mLinear_Rotation = null;
	private LinearLayout mLinear_GPS = null;
	private LinearLayout mLinear_network = null;
	
    /**
     * Filled in by onServiceConnected once the bindService call in onActivityCreated completes; it
     * stays null until then.
     */
    private ScreenService.ScreenLocalBinder mBinder = null;
	private AudioManager mAudioManager = null;
	
	private ImageView mDialCall = null;
	
	private SeekBar mView_BrightnessAdjustor = null;
	
	private ImageView mView_background = null;
	
	private LocalBroadcastManager mLocalBroadcastManager = null;
	
	
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootview = inflater.inflate(R.layout.bottom, container,false);
		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		
		// init views
		mView_background = (ImageView) view.findViewById(R.id.view_background);
		
		mView_Flashlight = (ImageView) view.findViewById(R.id.tool_flashlight);
		mView_Clock = (ImageView) view.findViewById(R.id.tool_clock);
		mView_Caculator = (ImageView) view.findViewById(R.id.tool_caculator);
		mView_Camera = (ImageView) view.findViewById(R.id.tool_camera);
		
		mView_BrightnessAdjustor = (SeekBar) view.findViewById(R.id.seekbar_brightness);
		
		mView_Wifi = (ImageView) view.findViewById(R.id.shortcut_wifi);
		mView_Bluetooth = (ImageView) view.findViewById(R.id.shortcut_bluetooth);
		mView_Rotation = (ImageView) view.findViewById(R.id.shortcut_rotation);
		mView_GPS = (ImageView)view.findViewById(R.id.shortcut_gps);
		mView_network = (ImageView)view.findViewById(R.id.shortcut_network);

		pro = (TextView)view.findViewById(R.id.pro);
        frame = (FrameLayout)view.findViewById(R.id.frame);
        mDialCall = (ImageView) view.findViewById(R.id.call);
        
        mLinear_Wifi = (LinearLayout)view.findViewById(R.id.layout_wifi);
        mLinear_Bluetooth = (LinearLayout)view.findViewById(R.id.layout_bluetooth);
        mLinear_GPS = (LinearLayout)view.findViewById(R.id.layout_gps);
        mLinear_network = (LinearLayout)view.findViewById(R.id.layout_network);
        mLinear_Rotation = (LinearLayout)view.findViewById(R.id.layout_rotation);
        
        // The LinearLayouts are the click targets for the shortcuts, so onClick switches on the
        // layout ids; the ImageViews inside them only show state.
        mLinear_Bluetooth.setOnClickListener(this);
        mLinear_GPS.setOnClickListener(this);
        mLinear_network.setOnClickListener(this);
        mLinear_Rotation.setOnClickListener(this);
        mLinear_Wifi.setOnClickListener(this);
        
        
		// set onClick listener
		mView_Flashlight.setOnClickListener(this);
		mView_Clock.setOnClickListener(this);
		mView_Caculator.setOnClickListener(this);
		mView_Camera.setOnClickListener(this);
		// The listener is attached here, before onActivityCreated calls initScreenBrightness, so
		// the setProgress made there reaches onProgressChanged and sets the window brightness as
		// well.
		mView_BrightnessAdjustor.setOnSeekBarChangeListener(this);
		frame.setOnClickListener(this);
        mDialCall.setOnClickListener(this);

		// Three separate sets let each wave ring start at its own time in showWaveAnimation
		// without sharing one animation's timing.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();

		wava1 = (ImageView)view.findViewById(R.id.wava1);
		wava2 = (ImageView)view.findViewById(R.id.wava2);
		wava3 = (ImageView)view.findViewById(R.id.wava3);

		// rotateAnimation spins the gauge while the waves play and is cleared in
		// cancalWaveAnimation.
		rotateAnimation = AnimationUtils.initRotateAnimation(true, 2000, true, Animation.INFINITE);
		rotate = AnimationUtils.initRotateAnimation(true, 2000, true, Animation.INFINITE);

		scale = new ScaleAnimation(0f, 0.2f, 0f, 0.2f,  
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,  
				0.5f);  
		scale.setDuration(500);  

		round = (RoundProgressBar)view.findViewById(R.id.roundProgressBar1);
		// The gauge starts at 50 and the label is built from the gauge's own value, giving "50%"
		// when getProgress returns what was set.
		round.setProgress(50);
		pro.setText(Integer.toString(round.getProgress())+"%");

		
        
	}

	/**
	 * Read and written by the worker thread in do_deal_progress and set on the UI side in the same
	 * method before the thread starts.
	 */
	private int progress = 0;
	private TextView pro;
	private RoundProgressBar round;
	private ImageView wava1;
	private ImageView wava2;
	private ImageView wava3;
	private ImageView mFlying_rocket;
	private RoundProgressBar round2;
	private FrameLayout mFrame;
	private FrameLayout frame;

	RotateAnimation rotateAnimation;

	RotateAnimation rotate;

	private ScaleAnimation scale;

	private boolean status;

	private Dialog dialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Set here rather than in onViewCreated; later code uses this field in place of calling
		// getActivity each time.
		context = getActivity();
		
		// init things
		mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		
		// bind to service
		getActivity().bindService(new Intent(getActivity(), ScreenService.class), this,
				Context.BIND_AUTO_CREATE);
		
		// init screen brightness
		initScreenBrightness();
		
		
		// register monitor for shortcut
		IntentFilter shortcutIntentFilter = new IntentFilter();
		// Only Wi-Fi, Bluetooth, both flashlight actions and location providers have branches in
		// the receiver; the other actions in this filter reach it and change nothing.
		shortcutIntentFilter.addAction(Intent.ACTION_CALL);
		shortcutIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		shortcutIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		shortcutIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		shortcutIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_ON);
		shortcutIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		shortcutIntentFilter.addAction(FlashLight.ACTION_FLASHLIHGT_OFF);
		// Registered on the activity, so onDestroy must unregister it through the same activity
		// before the fragment is detached.
		getActivity().registerReceiver(mShortcutStateReceiver, shortcutIntentFilter);
		
		// playback actions (filter is built but not registered)
		IntentFilter playbackIntentFilter = new IntentFilter();
		playbackIntentFilter.addAction(MusicPlayController.ACTION_PLAY_NEW_SONG);
		playbackIntentFilter.addAction(MusicPlayController.ACTION_PLAY);
		playbackIntentFilter.addAction(MusicPlayController.ACTION_PAUSE);
		playbackIntentFilter.addAction(MusicPlayController.ACTION_STOP);
		
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		
		// register content observer for screen rotation monitor
		getActivity().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				true, mRotationObserver);
	}

	@Override
	public void onResume() {
		LogUtil.i(TAG, "onResume");
		super.onResume();
		// init shortcut states
		initShortcutState();
	}

	@Override
	public void onStop() {
		LogUtil.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogUtil.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();
		// release things
		mAudioManager = null;
		
		// unbind service
		getActivity().unbindService(this);
		
		// stop monitors
		getActivity().unregisterReceiver(mShortcutStateReceiver);
		getActivity().getContentResolver().unregisterContentObserver(mRotationObserver);
	}

	@Override
	public void onDetach() {
		LogUtil.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_wifi:
			// The service performs the toggle; the Wi-Fi icon changes only when the resulting
			// state broadcast reaches mShortcutStateReceiver.
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_WIFI_TOGGLE));
			break;
		case R.id.layout_network:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_NETWORK_TOGGLE));
			break;
		case R.id.layout_bluetooth:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_BLUETOOTH_TOGGLE));
			break;
		case R.id.layout_gps:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_GPS_TOGGLE));
			break;
		case R.id.layout_rotation:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_ROTATION_TOGGLE));
			break;
		case R.id.call:
			// Uses context instead of getActivity; after onActivityCreated both refer to the same
			// activity.
			getActivity().startService(new Intent(context,ScreenService.class).setAction(ScreenService.ACTION_DIAL));
			break;
		case R.id.frame:
			// Tapping the frame around the gauge starts the progress sequence that ends with the
			// waves and the dialog.
			do_deal_progress();
			break;
		case R.id.tool_flashlight:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_FLASHLIGHT_TOGGLE));
			break;
		case R.id.tool_caculator:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_CACULATOR));
			break;
		case R.id.tool_clock:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_CLOCK_SETTING));
			break;
		case R.id.tool_camera:
			getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_CAMERA));
			break;
		
		default:
			break;
		}

	}
	/**
	 * for screen brightness onProgressChanged
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for user drags and for programmatic setProgress alike, so the window brightness
		// follows the bar in both cases.
		switch (seekBar.getId()) {
		case R.id.seekbar_brightness:
			setScreenBrightness(progress);
			break;
		default:
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_brightness:
			try {
				// If the system is in automatic brightness mode, it is switched to manual when a
				// drag starts, before onStopTrackingTouch writes a manual brightness value.
				int screenMode = Settings.System.getInt(getActivity()
						.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
				if (screenMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
					Settings.System.putInt(getActivity().getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE,
							Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				}
			} catch (Settings.SettingNotFoundException e) {
				// A missing mode setting only logs; the drag still goes on and the window
				// brightness still follows the bar.
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.seekbar_brightness:
			// On release, the final bar value is written to the system brightness setting, while
			// onProgressChanged only adjusts this activity's window during the drag.
			Settings.System.putInt(getActivity()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, seekBar.getProgress());
			break;

		default:
			break;
		}
		
	}
	
	private void initScreenBrightness() {
		try {
			int screenMode = Settings.System.getInt(getActivity()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

			// In automatic mode the bar keeps its layout default and is not synced to the system
			// value.
			if (screenMode != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				int currentBrightness = Settings.System.getInt(getActivity()
						.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
						150);
				mView_BrightnessAdjustor.setProgress(currentBrightness);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setScreenBrightness(int value) {
		// Values of 0 or 1 become 1, so the window never gets a brightness of 0; for example, 0
		// becomes 1/255, about 0.004.
		if (value <= 1) {
			value =1;
		}
		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Float division maps the bar to a fraction of 255, for example 128 gives about 0.50 and
		// 255 gives 1.0.
		lp.screenBrightness = Float.valueOf(value) / 255;
		getActivity().getWindow().setAttributes(lp);
	}
	
	private void initShortcutState() {
		checkNetwork(context);
		checkGPS();
		
		// check wifi state
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		// Reads the current state directly, the same int the receiver takes from EXTRA_WIFI_STATE,
		// so both paths share one icon mapping.
		checkWifiState(wifiManager.getWifiState());
		
		// check bluetooth state
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth; the icon then keeps its
		// layout default.
		if (bluetoothAdapter != null) {
			checkBluetoothState(bluetoothAdapter.getState());
		}
				
		// check rotation state
		checkRotationState();
	}
	
    private void checkWifiState(int state) {
    	// Enabled and in-between states show the white icon; disabled and unknown show the dark
    	// one; any other value, such as the receiver's -1 fallback, leaves the icon as it is.
    	switch (state) {
		case WifiManager.WIFI_STATE_DISABLING:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_dark);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_white);
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			mView_Wifi.setImageResource(R.drawable.ls_shortcut_wifi_dark);
			break;

		default:
			break;
		}
    }
    
    private void checkBluetoothState(int state) {
    	// Off and disconnected show the dark icon; every transitional, connected or on state shows
    	// the white one; unlisted values change nothing.
    	switch (state) {
		case BluetoothAdapter.STATE_DISCONNECTED:
		case BluetoothAdapter.STATE_OFF:
			mView_Bluetooth.setImageResource(
					R.drawable.ls_shortcut_bluetooth_dark);
			break;
		case BluetoothAdapter.STATE_CONNECTING:
		case BluetoothAdapter.STATE_DISCONNECTING:
		case BluetoothAdapter.STATE_TURNING_OFF:
			mView_Bluetooth.setImageResource(
					R.drawable.ls_shortcut_bluetooth_white);
			break;
		case BluetoothAdapter.STATE_CONNECTED:
		case BluetoothAdapter.STATE_ON:
			mView_Bluetooth.setImageResource(
					R.drawable.ls_shortcut_bluetooth_white);
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			mView_Bluetooth.setImageResource(
					R.drawable.ls_shortcut_bluetooth_white);
			break;
		default:
			break;
		}
    }
    
	public void checkGPS() {
		
		LocationManager lm = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);		
		lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		// The icon follows whether the network location provider is enabled, not the GPS provider.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.e("GPS","GPS\u5bee\ufffd\u935a\ufffd");
			// Sets the background resource, unlike the Wi-Fi, Bluetooth and rotation shortcuts,
			// which set the image resource.
			mView_GPS.setBackgroundResource(R.drawable.ls_shortcut_gps_on);
		}else{
			Log.e("GPS","GPS\u934f\u62bd\u68f4");
			mView_GPS.setBackgroundResource(R.drawable.ls_shortcut_gps_off);
		}
    	
	}	
	public void checkNetwork(Context context) {
		boolean isGprsConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);   
		mConnectivityManager.getActiveNetworkInfo();   
		// Only the mobile network type is checked, so an active Wi-Fi connection does not turn
		// this icon on.
		isGprsConnected = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;			
		if(isGprsConnected)
			mView_network.setBackgroundResource(R.drawable.ls_shortcut_network_on);
		else
			mView_network.setBackgroundResource(R.drawable.ls_shortcut_network_off);
	}
  /*
   * update the auto-rotation shortcut icon from the current setting
   */
    private void checkRotationState() {    	
    	String xuanzhuan =  Settings.System.getString(getActivity().getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
    	// A value of "0" means auto-rotation is off, which shows the white icon; any other value
    	// shows the dark one.
    	if(xuanzhuan.equals("0"))
    		mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_white);
    	else{
    		mView_Rotation.setImageResource(R.drawable.ls_shortcut_rotation_dark);
    	}
	}
    

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		LogUtil.i(TAG, "onServiceConnected");
		// The cast assumes ScreenService returns a ScreenLocalBinder from onBind; any other binder
		// type throws ClassCastException here.
		mBinder = (ScreenService.ScreenLocalBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBinder is not cleared here, so it keeps the old binder after a disconnect.
		LogUtil.i(TAG, "onServiceDisconnected");
	}
	
	
	public void do_deal_progress() {
		round.setMax(100);
		// Max and progress are reset on each tap, so the animation always starts from the same
		// point.
		round.setProgress(50);
				progress = round.getProgress();
				// Chooses whether the worker counts down or up from the value read back from the
				// gauge.
				if(progress > 30){
					new Thread(new Runnable() {
						@Override
						public void run() {
							// From 50 the loop steps 50→40→30→20 and stops once progress is below
							// 30, after about three 100 ms sleeps.
							while (progress >= 30) {
								progress -= 10;
								round.setProgress(progress);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// The worker posts message 1 to the handler instead of touching the
							// label and wave views itself.
							sendmsg(1);
						}
					}).start();
				}else{
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Counts up by 10 until progress passes 30, for example 20→30→40,
							// stopping at 40.
							while (progress <= 30) {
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
	 * new Handler() binds to the looper of the thread that constructs the fragment, so messages
	 * sent from the worker thread run there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				// 80 replaces whatever value the worker left, and the label is refreshed from it.
				round.setProgress(80);
				pro.setText(Integer.toString(round.getProgress())+"%");
				wava1.setVisibility(View.VISIBLE);
				wava2.setVisibility(View.VISIBLE);
				wava3.setVisibility(View.VISIBLE);
				showWaveAnimation();
				round.startAnimation(rotateAnimation);

				// After 2000 ms the waves and the spin are stopped and the dialog is shown; the
				// context must still be a live activity by then.
				handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						cancalWaveAnimation();
						Log.e("show dialog", "handler running");
						show_dialog(context);					
					}
				}, 2000);
				
			}else if(msg.what==546){

				// 546 and 819 are the message codes sent by showWaveAnimation; they start the
				// second and third rings after their delays.
				wava2.startAnimation(aniSet2);
			}else if(msg.what==819){
				wava3.startAnimation(aniSet3);
			}

		};
	};	

	/**
	 * Delay between ring starts: the second ring starts 300 ms after the first, the third after
	 * 600 ms.
	 */
	private static final int ANIMATIONEACHOFFSET = 300;
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;

	private AnimationSet getNewAnimationSet(){
		AnimationSet as = new AnimationSet(true);
		// Grows from full size to 1.3 times, centred on the view, while the alpha animation below
		// fades from 1 to 0.1.
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,  Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

		sa.setDuration(900);
		sa.setRepeatCount(Animation.INFINITE);

		AlphaAnimation aniAlp = new AlphaAnimation(1F, 0.1F);
		aniAlp.setRepeatCount(Animation.INFINITE);

		// Duration set on the set applies to its children, so the scale and the fade both run in
		// 900 ms cycles and repeat without end.
		as.setDuration(900);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	private void showWaveAnimation(){
		wava1.startAnimation(aniSet);
		// The later rings are started through the handler, so the three rings pulse out of phase.
		handler.sendEmptyMessageDelayed(546, ANIMATIONEACHOFFSET);
		handler.sendEmptyMessageDelayed(819, ANIMATIONEACHOFFSET*2);
	}

	private void cancalWaveAnimation(){
		// Hides the rings and then clears every running animation, including the endless ones, so
		// none keep running in the background.
		wava1.setVisibility(View.GONE);
		wava2.setVisibility(View.GONE);
		wava3.setVisibility(View.GONE);
		round.clearAnimation();
		wava1.clearAnimation();
		wava2.clearAnimation();
		wava3.clearAnimation();
	}
	
	public void sendmsg(int flag) {
		 Message msg = new Message(); 
		 msg.what = flag; 
		 // Delivered to the handler's thread, which lets the worker thread in do_deal_progress
		 // trigger the UI steps safely through the handler's queue.
		 handler.sendMessage(msg);
	}
	
	public void show_dialog(Context contex){
		
		Log.e("show dialog", "running");
		
		// The cast needs an Activity; the fragment passes its context field, which is set from
		// getActivity.
		View view = ((Activity) contex).getLayoutInflater().inflate(R.layout.ls_dialog_frame1, null);			
		TextView view1 = (TextView)view.findViewById(R.id.text_main);
		TextView view2 = (TextView)view.findViewById(R.id.text_description);

		
		 // This local dialog hides the field of the same name, so the field is never assigned
		 // here.
		 final Dialog dialog = new Dialog(contex, R.style.add_dialog);
	       dialog.setContentView(view);
	       dialog.getWindow().setWindowAnimations(R.style.dialog_anim);
	       dialog.show();
	       
	       ImageView btn = (ImageView)view.findViewById(R.id.delete);
	       btn.setOnClickListener(new View.OnClickListener() {
			

				@Override
				public void onClick(View arg0) {
					// cancel, unlike dismiss, fires the cancel listener below, so closing with
					// this button also leads to the ad.
					dialog.cancel();
				}
			});
	       
	         
	        
	        // The dialog is cancelable by default, so pressing back also runs this listener.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					 
					
					// Asks RiseSdk to show the ad placement named "custom" each time the dialog is
					// cancelled.
					RiseSdk.Instance().showAd("custom");
				}
			});

	}
	
	// monitor for shortcut state changes
    private BroadcastReceiver mShortcutStateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// check wifi state
			if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				LogUtil.i(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
				// -1 matches no case in checkWifiState, so a broadcast without the extra leaves
				// the icon unchanged.
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
				checkWifiState(wifistate);
			}
			
			// check bluetooth state
			else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				LogUtil.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				checkBluetoothState(state);
			}
			
			// flashlight
			else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_ON)) {
				LogUtil.i(TAG, "FlashLight.ACTION_FLASHLIHGT_ON");
				mView_Flashlight.setImageResource(R.drawable.ls_tool_flashlight_white);
			} else if (intent.getAction().equals(FlashLight.ACTION_FLASHLIHGT_OFF)) {
				LogUtil.i(TAG, "FlashLight.ACTION_FLASHLIHGT_OFF");
				mView_Flashlight.setImageResource(R.drawable.ls_tool_flashlight);
			}
			else if(intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
				// Any location provider change re-reads the provider state instead of using data
				// from the intent.
				checkGPS();
			}
		}
	};
	
	// observe for screen auto rotation mode state
	private ContentObserver mRotationObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.i(TAG, "Settings.System.ACCELEROMETER_ROTATION changed");
			// Re-reads the setting rather than trusting selfChange, so the icon matches the stored
			// value after any write.
			checkRotationState();
		}
		
	};
}
