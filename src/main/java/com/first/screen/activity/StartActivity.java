/*
 * Start screen that draws the default wallpaper, starts ScreenService and stores the display size
 * in the static WIDTH and HEIGHT for other code. The lock button turns the lock screen on in
 * StorageUtil if it is off, asks ScreenService to register its screen receiver, then opens
 * MainActivity and finishes. The wallpaper button opens SettingActivity and sets
 * MainFragment.mLocking to true, so that screen's back handling only finishes instead of starting
 * MainActivity.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.first.screen.fragment.MainFragment;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.WallPaperHelper;
import com.solo.cm.go.screen.lock.R;

public class StartActivity extends Activity implements View.OnClickListener {

	private Button btn_screen_lock;
	private Button btn_set_wallpaper;
	private LinearLayout galleryLinearLayout; 
	private HorizontalScrollView scrollView;
	private FrameLayout similar_to_dialog;

	public static final String LOCKSCREENBROADCAST = "lockscreenbroadcast";
	public static final String ENABLE = "enable";
	/**
	 * Display size in pixels, set in onCreate; both stay 0 until an instance has been created.
	 */
	public static int WIDTH = 0, HEIGHT = 0;

	/**
	 * Cached lock-screen flag, read again in onResume so a change made in SettingActivity applies
	 * on return.
	 */
	private boolean mEnableEnableLock;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initDB must precede the getDB read further down.
		StorageUtil.initDB(this);
		setContentView(R.layout.ls_wall_main);
		ViewGroup vg = (ViewGroup) findViewById(R.id.bg);  //获取layout的id
		ImageView bg = new ImageView(this);
		bg.setImageBitmap(WallPaperHelper.getDefaultWallPaper(this));
		vg.addView(bg);
		// ScreenService is started on every create, whether or not the lock screen is enabled.
		startService(new Intent(StartActivity.this, ScreenService.class));
		btn_screen_lock = (Button) super.findViewById(R.id.btn_screen_lock);
		btn_set_wallpaper = (Button) super.findViewById(R.id.btn_set_wallpaper);
		btn_screen_lock.setOnClickListener(this);
		btn_set_wallpaper.setOnClickListener(this);
		mEnableEnableLock = StorageUtil.getDB(
				SettingActivity.KEY_LOCKSCREEN_ENABLE, true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager()     // 获取手机屏幕的参数   
		.getDefaultDisplay()
		.getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}
	


	@Override
	protected void onResume() {
		super.onResume();
		mEnableEnableLock = StorageUtil.getDB(
				SettingActivity.KEY_LOCKSCREEN_ENABLE, true);
		btn_screen_lock.setOnClickListener(this);
		btn_set_wallpaper.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, ScreenService.class);
		intent.setAction(SettingActivity.ENABLE);
		switch (v.getId()) {
		case R.id.btn_set_wallpaper:
			startActivity(new Intent(StartActivity.this, SettingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			MainFragment.mLocking = true;
			break;

		case R.id.btn_screen_lock:
			// Lock the screen
			if(mEnableEnableLock == false){
				MainFragment.mLocking = false;
				StorageUtil.putDB(SettingActivity.KEY_LOCKSCREEN_ENABLE, true);
				StorageUtil.saveDB();
				startService(new Intent(StartActivity.this, ScreenService.class).setAction(ScreenService.ACTION_REGISTER_SCREEN_RECEIVER));
				startActivity(new Intent(StartActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}else{
				startActivity(new Intent(StartActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				
			}
			// The start screen closes after either lock branch, so back does not return here.
			finish();
			break;
		
		}

	}
}
