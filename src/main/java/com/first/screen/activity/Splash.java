/*
 * Full-screen splash that may record a theme package and then, after two seconds, opens
 * NewMainActivity and finishes. When the "theme" extra is present, it is saved under "themepkg" in
 * StorageUtil and ScreenService is started with ACTION_SETTING. The delayed launch runs on the
 * Timer's own thread, and onDestroy cancels the timer, so a splash closed within two seconds does
 * not open the next screen.
 */
package com.first.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.first.screen.fangcm.NewMainActivity;
import com.first.screen.service.ScreenService;
import com.first.screen.util.HomeWatcher;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity {
	private Timer timer;
	private String packageName;
	private HomeWatcher home;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SDKscrenn", "进入splash");
		// The window feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ls_splash);

		packageName = this.getIntent().getStringExtra("theme");
		if (packageName != null) {
			StorageUtil.putDB("themepkg", packageName);
			StorageUtil.saveDB();
			startService(new Intent(Splash.this, ScreenService.class).setAction(ScreenService.ACTION_SETTING));
			
		}
		
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The task runs off the UI thread after 2000 ms; the new-task flag lets it start
				// from here and finish the splash.
				startActivity(new Intent(Splash.this, NewMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				finish();
			}
		}, 2000);
	

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

}
