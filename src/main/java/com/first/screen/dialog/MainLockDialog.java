/*
 * Shows the lock screen as a full-screen system dialog and tears it down again. The constructor
 * registers a receiver that reacts to phone call states. ownerShow picks the resource package of
 * the chosen theme, loads bitmaps through the shared ResFactory, and builds a two-page pager: the
 * main page holds the slide control and a bottom drawer, and the second page shows the weather. It
 * then forces a portrait-sized window. Closing goes through closedBySlide (a delayed exit
 * message), closedByTool or cancelDialog, and the last two recycle the bitmaps and drop view
 * references. Timer tasks post messages to the handler, which makes the UI changes on its own
 * thread, while static fields publish the drawer's state.
 */
package com.first.screen.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;

import com.first.screen.adapter.MainLockDialogAdapter;
import com.first.screen.mythemeview.SlideView;
import com.first.screen.themefunction.ResFactory;
import com.first.screen.themefunction.SlideTrain;
import com.first.screen.util.Constant;
import com.first.screen.util.StorageUtil;
import com.first.screen.widget.MyViewPager;
import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("Instantiatable")
public class MainLockDialog implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Set and cleared by the drawer open and close listeners in sliding_change; being static, it
	 * is shared by every instance.
	 */
	public static boolean mDialog_sliding_open = false;
	/**
	 * True from the drawer's onScrollStarted until its onScrollEnded callback.
	 */
	public static boolean mDialog_sliding = false;
	public static int MAIN_LOCK_ITEM = 1;
	public static int PASSWORD_ITEM = 0;
	public static int WEATHER_ITEM = 2;
	/**
	 * Reset to false by the phone receiver when the call state returns to idle.
	 */
	public static boolean isLockScreenShowingBeforeIncomingCall = false;
	private LinearLayout mLayout_Laughing_rocket;
	private ImageView mLaughing_rocket, mHandle, mMask, mDialogMask;
	private int[] rocket_pictures = { R.drawable.ls_key0, R.drawable.ls_key1,
			R.drawable.ls_key2, R.drawable.ls_key3, R.drawable.ls_key4,
			R.drawable.ls_key5 };
	private SlidingDrawer mSliding;
	/**
	 * The redraw message reposts itself every DRAW_INTERVAL ms and moves the gradient by
	 * STEP_LENGTH density-scaled pixels each time.
	 */
	private static final int MSG_REDRAW = 11;
	private static final int STEP_LENGTH = 5;
	private static final int DRAW_INTERVAL = 50;
	public WindowManager.LayoutParams params;
	private AlertDialog mDialog;// 悬浮框对象
	public Window mWindow;
	private float mDensity;
	private MyViewPager mViewPager;
	private MainLockDialogAdapter mAdapter;
	private List<View> list;
	private ImageView specialView;
	private WeatherDialog weatherdialog;
	private boolean mEnablePassword = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so
	 * messages posted from Timer threads are handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REDRAW:
				mMatrix.setTranslate(mGradientIndex, 0);
				mGradient.setLocalMatrix(mMatrix);
				// The compound assignment narrows the float sum back to int; with mDensity 2.0 the
				// index grows by 10 every 50 ms and wraps to 0 once it passes mSlidableLength.
				mGradientIndex += STEP_LENGTH * mDensity;
				if (mGradientIndex > mSlidableLength) {
					mGradientIndex = 0;
				}
				mHandler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				break;
			// Posted by closedBySlide after CLOSE_DIALOG ms; nulling mDialog makes the next
			// ownerShow build a fresh dialog instead of reshowing this one.
			case Constant.MSG_EXIT:
				if (mDialog != null) {
					mDialog.cancel();
					mDialog = null;
				}
				break;
			// Sent by the 60 s task from startTimer; stopTimer also cancels the alpha timer, so
			// any pending dimming is dropped.
			case Constant.MSG_SCROLL_ROCKET:
				mLaughing_rocket
						.setImageResource(R.drawable.ls_roll_rocket_redpot);
				stopTimer();
				break;
			// Sent by the 10 s alpha task; the rocket stays dimmed until a click on its row
			// restores alpha 255.
			case Constant.MSG_ALPHA_ROCKET:
				mLaughing_rocket.setAlpha(100);
				stopTimer();
				break;
			}

		};
	};
	private ImageSwitcher mDialogWall = null;
	private int[] mGradientColors;
	private int mTextSize;
	private LinearGradient mGradient;
	private Paint mPaint;
	private int mGradientIndex;
	private int mSlidableLength;
	private Matrix mMatrix;
	private Context mycontext;
	private Timer timer = null;
	private TimerTask timermask = null;
	private Timer alphaTimer = null;
	private TimerTask timermaskAlpha = null;
	/**
	 * Delay in ms between closedBySlide and handling of the exit message.
	 */
	private static final int CLOSE_DIALOG = 500;
	private SlideView slideview;
	private BottomRelativeLayout bottomDlg;
	private Bitmap resMainBKB,resTrainBKB;
	private Bitmap themeArrow;
	private ShowPassWord showpassword;
	private Drawable resTrainBK,resMainBK;
	/**
	 * Registered in the constructor through regesterPhone, with a filter for user-present,
	 * phone-state and boot actions.
	 */
	private BroadcastReceiver phoneRecevier = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)
					|| intent.getAction().equals(
							Intent.ACTION_BOOT_COMPLETED)) {

			} else if (intent.getAction().equals(
					TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: {
					Log.i("tag", "call" + "CALL_STATE_IDLE" + "这里运行了");

					if (isLockScreenShowingBeforeIncomingCall) {
						isLockScreenShowingBeforeIncomingCall = false;
					}
					break;
				}
				// A ringing call dismisses the lock dialog through cancelDialog, which also
				// recycles its bitmaps; the null check is needed because cancelDialog dereferences
				// the dialog without one.
				case TelephonyManager.CALL_STATE_RINGING: {
					if (mDialog != null) {
						cancelDialog();
					}
					Log.i("tag", "call" + "CALL_STATE_RINGING" + "这里运行了");
					break;
				}
				// Records in storage that a call is in progress; saveDB persists the change.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					Log.i("tag", "call" + "CALL_STATE_OFFHOOK" + "这里运行了");

					StorageUtil.putDB("onCalling", true);
					StorageUtil.saveDB();
					break;
				}
			} else if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				mConnectivityManager.getActiveNetworkInfo();
			}
		}
	};
	private ResFactory resFac;
	private LayoutInflater inflate;
	private View animationView;
	private Context context;
	private int themeBackgroundID;
	private int themeLayoutID;
	private int themeArrowBK;


	/**
	 * The receiver is registered here, so calls are tracked even before the first ownerShow.
	 */
	public MainLockDialog(Context context) {

		this.context = context;
		resFac = ResFactory.getInstance();
		regesterPhone();
	}

	/**
	 * The first call builds the dialog and later calls reshow it while mDialog is non-null; an
	 * OutOfMemoryError while loading bitmaps ends the process.
	 */
	public void ownerShow(Context context) throws InstantiationException,
			IllegalAccessException, InvocationTargetException {
		inflate = LayoutInflater.from(context);

		PackageManager packageManager = context.getPackageManager();
		Intent themeIntent = new Intent("lock.intent.action.LOCK_THEME")
				.addCategory(Intent.CATEGORY_DEFAULT);
		// Lists the activities that answer the lock theme action, one per installed theme package.
		List<ResolveInfo> resolveThemes = packageManager.queryIntentActivities(
				themeIntent, PackageManager.GET_ACTIVITIES);
		if(resolveThemes.size()!=0){
			for (ResolveInfo themeInfo : resolveThemes) {
				String pkg = themeInfo.activityInfo.packageName;
				// Each non-matching package resets the context to this app; the first package
				// equal to the stored themepkg (which defaults to this app's package) is selected
				// and ends the loop, and if none match the context stays on this app.
				if (!pkg.equals(StorageUtil.getDB("themepkg", context.getPackageName()))) {
					resFac.setResContext( context.getPackageName());
					continue;
				} else {
					resFac.setResContext( StorageUtil.getDB("themepkg", context.getPackageName()));
					break;// 当找到是这个由pkg名字代表的主题包则停止
				}
			}
		}
		else{
			resFac.setResContext( context.getPackageName());
		}
		

		try{
			resMainBKB = resFac.getResBitmap("beijing", true, null);
			themeArrow = resFac.getResBitmap("ls_arrow",false,null);
			resTrainBKB = resFac.getResBitmap("ls_arrow_bk", false, null);
		}catch(OutOfMemoryError e)
		{
			// Running out of memory on these bitmaps terminates the whole process rather than
			// showing a partial screen.
			System.exit(0);
		}
		//获得是否设置密码
		mEnablePassword = StorageUtil.getDB("setting_passwordcheck",false);
		
		// When Themeproblem is false, this call only resets the theme keys and saves them, so no
		// dialog is shown until the next call finds the flag true.
		if (!StorageUtil.getDB("Themeproblem", true)) {
			StorageUtil.putDB("themepkg", "");// 这个用来保存主题的包名
			StorageUtil.putDB("Themeproblem", true);
			StorageUtil.putDB("dialogAM", false);
			StorageUtil.saveDB();
		} else {
			RiseSdk.Instance().trackEvent(TrackEvent.LOCK_SCREEN_INTERFACE,
					TrackEvent.SHOW_TIMERS, "", 0L);
			if (mDialog == null) {
				// 悬浮框对象
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(context,
						R.style.service_alertdialog);
				mDialog = mBuilder.create();
				mDialog.setCanceledOnTouchOutside(false);
				// A system window type lets the dialog appear without an activity and above other
				// windows.
				mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
				// show() runs the AlertDialog's own setup first; the later setContentView then
				// replaces its default layout with ls_viewpager, and the findViewById calls below
				// rely on that layout.
				mDialog.show();
				mDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);

				mDialog.getWindow().setContentView(R.layout.ls_viewpager);
				// Starts the 10 s countdown after which the rocket icon is dimmed.
				startAlphaTimer();
				list = new ArrayList<View>();
				View mainView = inflate.inflate(R.layout.ls_dialogmain, null);
				RelativeLayout bottom = (RelativeLayout) inflate.inflate(
						R.layout.ls_bottom_dialog_layout, null);
				mWindow = mDialog.getWindow();
				// The bottom panel gets the dialog window, which initScreenBrightness uses to set
				// the brightness.
				bottomDlg = new BottomRelativeLayout(bottom, mWindow,
						mEnablePassword);
				bottomDlg.initScreenBrightness();
				android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				mainView.setOnTouchListener(this);
				((ViewGroup) mainView.findViewById(R.id.dialogcontent))
						.addView(bottom, lp);
				weatherdialog = new WeatherDialog(context);
				View weatherView = weatherdialog.getView();
				// The list order fixes the page indices: 0 is the main page and 1 is weather,
				// which the page listeners below depend on.
				list.add(mainView);
				list.add(weatherView);

				specialView = (ImageView) mDialog
						.findViewById(R.id.specialview);
				// The background wraps the theme bitmap; the close paths reset it to null when
				// they recycle the bitmaps.
				specialView.setBackground(new BitmapDrawable(resMainBKB));
				mDialogWall = (ImageSwitcher) mDialog.findViewById(R.id.dialog_wall);
				mSliding = (SlidingDrawer) mainView
						.findViewById(R.id.dialogslidingdrawer);
				mHandle = (ImageView) mainView.findViewById(R.id.handleImg);
				mAdapter = new MainLockDialogAdapter(list, context);
				mViewPager = (MyViewPager) mDialog
						.findViewById(R.id.dialog_viewpager);
				mMask = (ImageView) mDialog.findViewById(R.id.mask);
				mDialogMask = (ImageView) mainView.findViewById(R.id.dialog_mask);
				mViewPager.setAdapter(mAdapter);
				slideview = (SlideView) mainView.findViewById(R.id.train);
				
				// SlideTrain gets the password flag and the arrow and track bitmaps, and its
				// listener is attached to the slide view.
				SlideTrain slidetrain = new SlideTrain(context, mEnablePassword,
						themeArrow,resTrainBKB);
				slideview.setSlideListener(slidetrain.getMyslidelistenr());
				mLayout_Laughing_rocket = (LinearLayout) mainView
						.findViewById(R.id.dialoglayout_laughing_rocket);
				mLaughing_rocket = (ImageView) mainView
						.findViewById(R.id.dialoglaughing_rocket);
				mLaughing_rocket
						.setImageResource(R.drawable.ls_roll_rocket_redpot);
				mHandle.setBackgroundResource(R.drawable.ls_slidingdraw_handle);
				mLayout_Laughing_rocket.setOnClickListener(this);

				sliding_change();
				mViewPager
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							// Only showing the weather page records a tracking event.
							public void onPageSelected(int position) {
								switch (position) {
								case 0:

									break;
								case 1:
									RiseSdk.Instance().trackEvent(TrackEvent.UNIT,
											TrackEvent.WEATHER_INTERFACE, TrackEvent.SHOW_TIMERS,
											0L);
									break;
								}
							}

							// The mask darkens as the weather page comes in: at position 0 the
							// alpha is 210 × offset, so offset 0.5 gives 105; once settled on page
							// 1 the offset is 0, which gives 150 × 1 = 150.
							public void onPageScrolled(int position, float positionOffset,
									int positionOffsetPixels) {
								System.out.println("position" + position);
								int color;
								switch (position) {
								case 0:
									color = (int) (210 * positionOffset);
									mMask.setBackgroundColor(Color
											.argb(color, 0, 0, 0));
									break;
								case 1:
									color = (int) (150 * (1.0F - positionOffset));
									mMask.setBackgroundColor(Color
											.argb(color, 0, 0, 0));
									break;
								}
							}

							public void onPageScrollStateChanged(int state) {

							}
						});

				android.view.WindowManager.LayoutParams params = mDialog
						.getWindow().getAttributes();
				DisplayMetrics dm = new DisplayMetrics();
				mWindow.getWindowManager().getDefaultDisplay().getMetrics(dm);
				// 动画属性
				if (mEnablePassword
						&& StorageUtil.getDB("dialogAM", false) == false) {
					mWindow.setWindowAnimations(R.style.main_dialog_anim);
				} else if (mEnablePassword
						&& StorageUtil.getDB("dialogAM", false) == true) {
					mWindow.setWindowAnimations(R.style.main_dialog_appear_and_dis);// 淡入淡出
				} else if (!mEnablePassword
						&& StorageUtil.getDB("dialogAM", false) == true) {
					mWindow.setWindowAnimations(R.style.main_dialog_mine_no_pw);

				} else if (!mEnablePassword
						&& StorageUtil.getDB("dialogAM", false) == false) {
					mWindow.setWindowAnimations(R.style.main_dialog_dis_no_pw);// 上下
				}
				// Width takes the shorter side and height the longer, so a 1920×1080 landscape
				// display yields a 1080 wide, 1920 tall window.
				if (dm.widthPixels < dm.heightPixels) {
					params.width = dm.widthPixels;
					params.height = dm.heightPixels;
				} else {
					params.width = dm.heightPixels;
					params.height = dm.widthPixels;
				}
				params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				mWindow.setAttributes(params);

				// Returning true for KEYCODE_BACK consumes the key, so the back button cannot
				// dismiss the lock screen.
				mDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						}
						return false;
					}
				});

			} else {
				// Reuses the existing views and bitmaps and only refreshes the screen brightness.
				mDialog.show();
				bottomDlg.initScreenBrightness();
			}
		}
	}

	/**
	 * The bundle travels as the message object; the dialog is cancelled CLOSE_DIALOG ms later on
	 * the handler's thread.
	 */
	public void closedBySlide(Bundle bundle) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(Constant.MSG_EXIT, bundle), CLOSE_DIALOG);
	}

	/**
	 * With no dialog this only resets and saves dialogAM; unlike cancelDialog, it leaves the
	 * ResFactory resource context in place.
	 */
	public void closedByTool() {
		if (mDialog != null) {
			if (resTrainBKB != null && !resTrainBKB.isRecycled()) {
				resTrainBKB.recycle();
				resTrainBKB = null;
			}
			if (resMainBKB != null && !resMainBKB.isRecycled()) {
				resMainBKB.recycle();
				resMainBKB = null;
			}
			if (themeArrow != null && !themeArrow.isRecycled()) {
				themeArrow.recycle();
				themeArrow = null;
			}

			// Detaching the background, the pager adapter and the weather grid adapter drops view
			// references to the recycled bitmaps and the page views.
			specialView.setBackground(null);
			mViewPager.setAdapter(null);
			mDialog.dismiss();
			weatherdialog.mGridView.setAdapter(null);
			weatherdialog = null;
			list.clear();
			list = null;
			// mSliding is still referenced at this point, so an open drawer animates closed.
			closeDrawer();
			mDialog = null;
			slideview = null;
			bottomDlg = null;
		}
		StorageUtil.putDB("dialogAM", false);
		StorageUtil.saveDB();
		// System.gc() only asks for a collection after the large bitmaps have been released.
		System.gc();
	}

	/**
	 * Requires a built dialog, because specialView, mViewPager, mDialog and weatherdialog are used
	 * without null checks; the phone receiver calls it only when mDialog is non-null.
	 */
	public void cancelDialog() {
		if (resTrainBKB != null && !resTrainBKB.isRecycled()) {
			resTrainBKB.recycle();
			resTrainBKB = null;
		}
		if (resMainBKB != null && !resMainBKB.isRecycled()) {
			resMainBKB.recycle();
			resMainBKB = null;
		}
		if (themeArrow != null && !themeArrow.isRecycled()) {
			themeArrow.recycle();
			themeArrow = null;
		}

		specialView.setBackground(null);
		mViewPager.setAdapter(null);
		mDialog.dismiss();
		// Releases the resource context, which the next ownerShow sets again while it resolves the
		// theme.
		resFac.destroyContext();
		weatherdialog.mGridView.setAdapter(null);
		weatherdialog = null;
		list.clear();
		list = null;
		closeDrawer();
		mDialog = null;

		slideview = null;
		bottomDlg = null;
		StorageUtil.putDB("dialogAM", false);
		StorageUtil.saveDB();
		System.gc();
	}


	/**
	 * A tap on the rocket row restores full opacity, restarts the 10 s dimming, opens the drawer
	 * and asks the bottom panel to update its progress.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialoglayout_laughing_rocket:
			mLaughing_rocket.setImageResource(R.drawable.ls_roll_rocket);
			mLaughing_rocket.setAlpha(255);
			startAlphaTimer();
			mSliding.animateOpen();
			bottomDlg.do_deal_progress();
			break;
		}
	}

	/**
	 * Called once for each dialog build; the listeners keep the handle image, the static flags and
	 * the dim mask in line with the drawer's state.
	 */
	public void sliding_change() {
		mSliding.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {

			public void onScrollStarted() {
				mDialog_sliding = true;
			}

			public void onScrollEnded() {
				mDialog_sliding = false;
			}
		});
		mSliding.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				RiseSdk.Instance().trackEvent(TrackEvent.UNIT,
						TrackEvent.BOTTOM_CONTROL_GROUP, TrackEvent.SHOW_ON_LOCKSCREEN_TIMERS, 0L);
				Log.e("tag", "handler y ==" + mSliding.getY());
				mHandle.setBackgroundResource(R.drawable.ls_sliding_handle_back);
				mDialog_sliding_open = true;

				// Dims the main page behind the open drawer at alpha 100; the close listener sets
				// it back to fully transparent.
				mDialogMask.setBackgroundColor(Color.argb(100, 0, 0, 0));
				mSliding.setClickable(true);
			}
		});
		mSliding.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			public void onDrawerClosed() {
				mHandle.setBackgroundResource(R.drawable.ls_slidingdraw_handle);
				mDialog_sliding_open = false;
				mDialogMask.setBackgroundColor(Color.argb(0, 0, 0, 0));
				mSliding.setClickable(false);

			}
		});

	}

	public void handle_scroll() {
		if (mSliding.isMoving()) {
			/* 滑动时执行的操作 */
			int y = (int) (mHandle.getY() * 2);
		}
	}

	private float downY;

	/**
	 * Always returns true, so the main view consumes the whole gesture and receives the ACTION_UP
	 * that follows an ACTION_DOWN.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("tag", "handle的y" + mHandle.getScrollY());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("eventy", event.getY() + "");
			Log.i("content", mHandle.getY() + "");
			downY = event.getY();
			// A press above the top of the drawer closes it.
			if (event.getY() < mSliding.getY()) {
				closeDrawer();
			}

			break;
		case MotionEvent.ACTION_UP:
			// A vertical travel of more than 100 px decides the action: a press at 300 released at
			// 450 closes the drawer, and a release at 150 opens it; presses starting at 100 or
			// above that are ignored.
			if (event.getY() - downY > 100 && downY > 100) {
				closeDrawer();
			} else if (downY - event.getY() > 100 && downY > 100) {
				openDrawer();
			}
			break;

		}

		return true;
	}


	/**
	 * Reuses the existing timer and task; calling it again before stopTimer makes Timer.schedule
	 * throw IllegalStateException, because the task is already scheduled.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timermask == null) {
			timermask = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = Constant.MSG_SCROLL_ROCKET;
					if (mHandler != null)
						mHandler.sendMessage(msg);
				}
			};
		}
		// Schedules a single run 60 s later, which posts MSG_SCROLL_ROCKET to the handler.
		if (timer != null && timermask != null)
			timer.schedule(timermask, 60000);
	}

	/**
	 * This is a one-shot task 10 s after scheduling. Any earlier timer is cancelled, and it and its
	 * task are replaced with new ones.
	 */
	private void startAlphaTimer() {
		if (alphaTimer != null) {
			alphaTimer.cancel();
			alphaTimer = null;
		}
		if (timermaskAlpha != null) {
			timermaskAlpha = null;
		}
		if (alphaTimer == null) {
			alphaTimer = new Timer();
		}
		if (timermaskAlpha == null) {
			timermaskAlpha = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = Constant.MSG_ALPHA_ROCKET;
					if (mHandler != null)
						mHandler.sendMessage(msg);
				}
			};
		}
		if(alphaTimer!=null&&timermaskAlpha!=null)
			alphaTimer.schedule(timermaskAlpha, 10000);
	}

	/**
	 * Cancels both timers and both tasks and nulls them, so the next start builds new ones.
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (alphaTimer != null) {
			alphaTimer.cancel();
			alphaTimer = null;
		}
		if (timermask != null) {
			timermask.cancel();
			timermask = null;
		}
		if (timermaskAlpha != null) {
			timermaskAlpha.cancel();
			timermaskAlpha = null;
		}
	}

	/**
	 * Returns the pager to the main page.
	 */
	public void resumeViewpageItem() {
		mViewPager.setCurrentItem(0);
	}

	/**
	 * The null check and the isOpened check make this a no-op before the dialog is built or when
	 * the drawer is already closed.
	 */
	private void closeDrawer() {
		if ((mSliding != null && mSliding.isOpened())) {
			mSliding.animateClose();

		}
	}

	private void openDrawer() {
		if (mSliding != null && !mSliding.isOpened()) {
			// 点击或者滑动警戒值，才打开，之后流程放到回调中
			mSliding.animateOpen();

		}
	}

	/**
	 * Requires a built dialog, since mDialogWall is set only in ownerShow.
	 */
	public void changeBG(int id) {
		mDialogWall.setBackgroundResource(id);

	}
	/**
	 * Returns null before the first build and after either close path.
	 */
	public BottomRelativeLayout getBottomRelativeLayout() {
		return bottomDlg;
	}

	/**
	 * Registers on the Context passed to the constructor, so the receiver stays active for as long
	 * as that context keeps it registered.
	 */
	private void regesterPhone() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		context.registerReceiver(phoneRecevier, filter);
	}

}
