/*
 * Builds the lock screen frame: a top area hosting MainFragment and a SlidingDrawer whose content
 * hosts BottomFragment. Drawer listeners swap the handle image, dim or clear the mask, and keep
 * MainFragment's static isOpen and mSliding flags in step. A handler is registered in
 * MyApplication.mHandlers under this class name on attach and removed on detach; it drives the
 * download progress bar from message 8. On detach, the fragment either clears its child fragment
 * manager by reflection and saves an incremented detach count, or starts LockActivity. The host
 * activity must be MainActivity.
 */
package com.first.screen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;

import com.first.screen.activity.LockActivity;
import com.first.screen.activity.MainActivity;
import com.first.screen.application.MyApplication;
import com.first.screen.util.LogUtil;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class MainFrameFragment extends Fragment implements View.OnClickListener{

	private SlidingDrawer mSlidingDrawer = null;  
	private ImageView mHandle;  
	private ProgressBar mProgress = null;  
	private BottomFragment bottomFrag;  
	private ImageButton mSettingTunnel = null;
	private static final String TAG = MainFrameFragment.class.getSimpleName();


	private SharedPreferences mDefaultSP = null;
	private MainActivity mActivity = null;

	//遮罩层
	private ImageView mFragmentMask = null;

	private LinearLayout mLayout_Laughing_rocket = null;
	private ImageView mLaughing_rocket = null;

	/**
	 * Created with the fragment itself; message handling reaches views through fragment fields, so
	 * message 8 is only meaningful after onCreateView has set mProgress.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	private static class MyHandler extends Handler {

		WeakReference<MainFrameFragment> mWeakReference = null;
		/**
		 * handleMessage uses this field, which holds the fragment taken from the weak reference at
		 * construction, rather than calling get() on each message.
		 */
		MainFrameFragment mFragment = null;

		public MyHandler(MainFrameFragment fragment) {
			mWeakReference = new WeakReference<MainFrameFragment>(fragment);
			mFragment = mWeakReference.get();
			Log.e("tag", "mHandler in");
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 8:
				// arg1 is the amount done and arg2 the total; totals of zero or below are skipped,
				// which avoids dividing by zero. The 1.0 factor forces floating-point math: for
				// arg1 30, arg2 120 and max 100, progress is 25 instead of 0.
				if (msg.arg2 > 0) {
					int progress = (int) (1.0 * msg.arg1 / msg.arg2 * mFragment.mProgress.getMax());
					mFragment.mProgress.setProgress(progress);
					// The bar is hidden once it reaches its maximum and shown for any other value.
					if (progress == mFragment.mProgress.getMax()) {
						mFragment.mProgress.setVisibility(View.GONE);
					} else {
						mFragment.mProgress.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		LogUtil.i(TAG, "onAttach");
		super.onAttach(activity);
		// Fails fast at attach time so later code can rely on mActivity being a MainActivity.
		if (!(activity instanceof MainActivity)) {
			throw new ClassCastException(
					"The host activity must be " + MainActivity.class.getName());
		}
		mActivity = ((MainActivity)activity);
		// Stored as a SoftReference keyed by this class name so other components can post download
		// progress here.
		MyApplication.mHandlers.put(MainFrameFragment.class.getName(), new SoftReference<Handler>(mHandler));
		mDefaultSP = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.i(TAG, "onCreateView");

		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.mainframe, container, false);

		mFragmentMask = (ImageView)rootView.findViewById(R.id.fragment_mask);
		mSlidingDrawer = (SlidingDrawer)rootView.findViewById(R.id.slidingdrawer);
		mHandle = (ImageView)rootView.findViewById(R.id.handleImg);
		mProgress = (ProgressBar)rootView.findViewById(R.id.download_progress);
		mLayout_Laughing_rocket = (LinearLayout)rootView.findViewById(R.id.layout_laughing_rocket);
		mLaughing_rocket = (ImageView)rootView.findViewById(R.id.laughing_rocket);
		AnimationDrawable animationDrawable = (AnimationDrawable)mLaughing_rocket.getDrawable();
		animationDrawable.start();
		mLayout_Laughing_rocket.setOnClickListener(this);
		// This background is replaced in onViewCreated, so the handle first appears as
		// ls_slide_handle_down_white.
		mHandle.setBackgroundResource(R.drawable.ls_slidingdraw_handle);		
		return rootView;
	}  

	public void closeDrawer(){
		Log.e("closeDrawer", "closesDrawer");
		Log.e("closeDrawer", "mSlidingDrawer ="+ "");
		// Animates closed only when the view exists and the drawer is open, so repeated calls do
		// nothing; openDrawer mirrors this for opening.
		if(mSlidingDrawer != null && mSlidingDrawer.isOpened()){ 
			Log.e("closeDrawer", "closesDrawer2");
			mSlidingDrawer.animateClose();
		}
	}

	public void openDrawer(){
		if(mSlidingDrawer != null && !mSlidingDrawer.isOpened()){ 
			mSlidingDrawer.animateOpen();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
		mHandle.setBackgroundResource(R.drawable.ls_slide_handle_down_white);
	}  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// populateFragment needs mSlidingDrawer from onCreateView, so it runs here after the view
		// exists.
		populateFragment();
	}

	@Override
	public void onPause() {
		LogUtil.i(TAG, "onPause");
		super.onPause();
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

	public BottomFragment getBottom(){
		return bottomFrag;
	}

	public void populateFragment(){
		//上面的fragment
		Fragment fragment = new MainFragment();
		// Both transactions are committed asynchronously, so the child fragments are not attached
		// when this method returns.
		getChildFragmentManager().beginTransaction().replace(R.id.maincontent, fragment, fragment.getClass().getSimpleName()).commit();

		bottomFrag = new BottomFragment();
		// BottomFragment is placed in the drawer's content view, looked up by its id.
		int containerId = mSlidingDrawer.getContent().getId();
		Log.e("tga", "populateFragment is running");
		getChildFragmentManager().beginTransaction().replace(containerId, bottomFrag, bottomFrag.getClass().getSimpleName()).commit();
		//监听
		mSlidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				mHandle.setBackgroundResource(R.drawable.ls_sliding_handle_back);
				MainFragment.isOpen = true;
				// An alpha of 100 out of 255 dims the content behind the open drawer; the close
				// listener resets it to fully transparent.
				mFragmentMask.setBackgroundColor(Color.argb(100, 0, 0, 0));
			}
		});	  

		mSlidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				mHandle.setBackgroundResource(R.drawable.ls_slidingdraw_handle);
				MainFragment.isOpen = false;
				mFragmentMask.setBackgroundColor(Color.argb(0, 0, 0, 0));
				// Re-shows the rocket that onClick hid when it opened the drawer.
				mLayout_Laughing_rocket.setVisibility(View.VISIBLE);
			}  
		});

		mSlidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
			
			@Override
			public void onScrollStarted() {
				MainFragment.mSliding = true;
			}
			
			@Override
			public void onScrollEnded() {
				MainFragment.mSliding = false;
			}
		});
	}


	@Override
	public void onDetach() {
		super.onDetach();

		MyApplication.mHandlers.remove(MainFrameFragment.class.getName());
		try {

			// The stored count defaults to 0 and is incremented, but it is written back only in
			// the lock-active branch.
			int mCount = StorageUtil.getDB("DETACH_COUNT", 0);
			mCount++;

			if(LockActivity.isLockActive(mActivity)) {

				// Sets the support Fragment's private mChildFragmentManager field to null by
				// reflection; a missing field or denied access is rethrown as RuntimeException.
				Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
				childFragmentManager.setAccessible(true);
				childFragmentManager.set(this, null);

				StorageUtil.putDB("DETACH_COUNT", mCount);
				StorageUtil.saveDB();
			} else {
				// When the lock is not active, LockActivity is started in a new task and the
				// detach count is left unchanged.
				startActivity(new Intent(mActivity, LockActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_laughing_rocket:
			// Opens the drawer without openDrawer's state check. getBottom returns the
			// BottomFragment created in populateFragment, which is null before onActivityCreated.
			mSlidingDrawer.animateOpen();
			mLayout_Laughing_rocket.setVisibility(View.GONE);
			getBottom().do_deal_progress();
			break;

		}
	}

}
