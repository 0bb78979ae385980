/*
 * Shows the lock screen's upper pane: it starts two frame animations and turns vertical swipes
 * anywhere on its view into actions. A downward swipe while the drawer is closed, or a tap on the
 * slide-down image, asks ScreenService to download a wallpaper. A downward swipe while the drawer
 * is open broadcasts ACTION_CLOSE_DRAWER, and an upward swipe while it is closed broadcasts
 * ACTION_OPEN_DRAWER. The static isOpen flag is written by MainFrameFragment's drawer listeners
 * and read here, so both fragments share the drawer state. onViewCreated must bind the image views
 * before onActivityCreated starts their drawables.
 */
package com.first.screen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.first.screen.activity.SettingActivity;

import com.first.screen.interpolator.BounceInterpolator;
import com.first.screen.interpolator.EasingType;
import com.first.screen.interpolator.ExpoInterpolator;
import com.first.screen.service.ScreenService;
import com.solo.cm.go.screen.lock.R;

public class MainFragment extends Fragment implements View.OnClickListener {

	static final int NORMAL = 0, CHANGE = 1;
	/**
	 * Mirrors the sliding drawer state. MainFrameFragment's open and close listeners set it, and
	 * it decides which action each swipe direction triggers.
	 */
	public static boolean isOpen = false;
	/**
	 * Set true by MainFrameFragment's scroll listener while the drawer is being dragged, and false
	 * when the drag ends.
	 */
	public static boolean mSliding = false;

	public static boolean mLocking = true;
	private ImageView mView_SlideDown = null, mView_SlideToUnlock = null;
	/**
	 * Defaults to true and is refreshed from the vibrate-feedback preference in onActivityCreated,
	 * which also falls back to true when the key is absent.
	 */
	boolean mEnableVibrate = true;
	private SharedPreferences mDefaultSP = null;
	final BounceInterpolator mBounceInterpolator = new BounceInterpolator(
			EasingType.Type.OUT);
	final ExpoInterpolator mExpoInterpolator = new ExpoInterpolator(
			EasingType.Type.OUT);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.main, container, false);

		return rootview;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mView_SlideToUnlock = (ImageView) view.findViewById(R.id.slide_to_unlock);
		mView_SlideDown = (ImageView) view.findViewById(R.id.slide_down_view);
		// Only the slide-down image gets a click listener. A tap has the same effect as a downward
		// swipe with the drawer closed, but it ignores isOpen.
		mView_SlideDown.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDefaultSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference is read once per activity creation, so a changed setting applies only the
		// next time this fragment's activity is created.
		mEnableVibrate =mDefaultSP.getBoolean(SettingActivity.KEY_VIBRATE_FEEDBACK, true); 

		// Both casts assume the layout gives these ImageViews AnimationDrawable sources; any other
		// drawable throws ClassCastException here.
		AnimationDrawable animationDrawable = (AnimationDrawable)mView_SlideToUnlock.getDrawable();
		AnimationDrawable animationDrawable2 = (AnimationDrawable)mView_SlideDown.getDrawable(); 
		animationDrawable.start();
		animationDrawable2.start();
		
		final Vibrator mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// The listener sits on the root view and returns true for every event, which consumes the
		// gesture so ACTION_UP is delivered after ACTION_DOWN.
		getView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e("tga","\u9352\u6c2c\u57b0\u6769\u6d98\u53c6touch");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.e("tga","\u6769\u6d98\u53c6touch_down");
					// Kept in a field so the later ACTION_UP event can measure the swipe distance.
					downY = event.getY(); //touch事件中按下
					Log.e("tga", "downY is "+downY);
					break;
				case MotionEvent.ACTION_UP:
					Log.e("tga","\u6769\u6d98\u53c6touch_up");
					nowY = event.getY();
					Log.e("tag","nowY is"+nowY);
					Log.e("tag","\u9366\u2571p\u93c3\u5241\u6b91downY" + downY);
					Log.e("tag", "nowY - downY" + (nowY-downY));
					// A downward swipe must travel more than 100 px and start below y=100. For
					// example, downY 150 and nowY 300 qualify, but downY 50 and nowY 300 are
					// rejected by the start check.
					if(Math.abs(nowY - downY)>100 && nowY > downY && downY>100){          //滑动手机，向下滑		
						Log.e("tga", "\u6769\u6d98\u53c6\u6d63\u5d87\u0429\u7481\uff04\u757b");
						if(mEnableVibrate){
							Log.e("tga", "\u6769\u6d98\u53c6\u9354\u71bb\u5158\u7039\u70b5\u5e47");
							Log.e("tga", "application" + isOpen);
							mVibrator.vibrate(50);
						}
						// With the drawer open, a downward swipe closes it by broadcast; otherwise
						// it requests a wallpaper download.
						if (isOpen) {
							Log.e("slide close","running");
							getActivity().sendBroadcast(new Intent().setAction("ACTION_CLOSE_DRAWER"));
						} else {
							getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER));
						}
					}else if(Math.abs(nowY - downY)>100 && nowY < downY){        //滑动手机，向上滑
						if(mEnableVibrate){
							mVibrator.vibrate(50);
						}
						if (!isOpen) {
							Log.e("slide close","running");
							getActivity().sendBroadcast(new Intent().setAction("ACTION_OPEN_DRAWER"));
						}
					}	
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Sends the same wallpaper-download request as a downward swipe, without checking the
		// drawer state.
		getActivity().startService(new Intent(getActivity(), ScreenService.class).setAction(ScreenService.ACTION_DOWNLOAD_SCREEN_WALLPAPER));
	}

	/**
	 * Touch coordinates carried between events; both are 0 before the first touch.
	 */
	private float downY;
	private float nowY;
	
}
