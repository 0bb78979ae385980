/*
 * Registers one receiver for both drawer actions from onCreate to onDestroy. Each broadcast goes
 * to whichever MainFrameFragment fills the content view at that moment.
 */
package com.first.screen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.first.screen.fragment.MainFrameFragment;

/**
 * Hosts MainFrameFragment in the content view, and opens or closes its drawer on the
 * ACTION_OPEN_DRAWER and ACTION_CLOSE_DRAWER broadcasts that MainFragment's swipes send.
 */
public class MainActivity extends FragmentActivity {

	private final BroadcastReceiver mDrawerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The fragment is looked up on each broadcast rather than held, so a frame recreated
			// by the fragment manager is the one reached.
			MainFrameFragment frame = (MainFrameFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			// A commit runs asynchronously, so a broadcast that arrives before the frame is
			// attached is dropped.
			if (frame == null)
				return;
			// Any action other than ACTION_OPEN_DRAWER closes the drawer; the filter admits only
			// the two actions.
			if ("ACTION_OPEN_DRAWER".equals(intent.getAction()))
				frame.openDrawer();
			else
				frame.closeDrawer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on a fresh start. After recreation the fragment manager restores the
		// frame itself, and a replace would discard it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new MainFrameFragment()).commit();
		}
		IntentFilter filter = new IntentFilter("ACTION_OPEN_DRAWER");
		filter.addAction("ACTION_CLOSE_DRAWER");
		registerReceiver(mDrawerReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Paired with the registration in onCreate; a receiver left registered would leak this
		// activity.
		unregisterReceiver(mDrawerReceiver);
		super.onDestroy();
	}
}
