/*
 * Hosts the main screen: a two-page ViewPager with a themes fragment and a mine fragment, tab and
 * underline indicators, and a settings area that opens NewSettingActivity. onCreate prepares
 * StorageUtil and the RiseSdk ad SDK, starts ScreenService, then schedules checkFirstUse two
 * seconds later on a Handler. That check stores first-use and launch-count values and may show a
 * rating dialog. The activity forwards its resume, pause and destroy callbacks to RiseSdk.
 */
package com.first.screen.fangcm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.first.screen.activity.NewSettingActivity;
import com.first.screen.dialog.SuggestionDialog;
import com.first.screen.fragment.Mine_Fragment;
import com.first.screen.fragment.Theme_Fragment;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.Util;
import com.first.screen.weather.TabPageIndicator;
import com.first.screen.util.TrackEvent;
import com.my.recommend.UnderlinePageIndicatorEx;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends FragmentActivity{
	private List<Fragment> list=new ArrayList<Fragment>();
	private ViewPager mViewPager;
	private Theme_Fragment tf;
	private Mine_Fragment mf;
	private String[] title_for_pager;
	private TextView title;
	private Dialog dialog;
	private SuggestionDialog sgDialog;
	private LinearLayout view;
	private ImageView openSetting = null;
	private LinearLayout mask = null;
	private RelativeLayout settingLayout = null;
	private Handler mHanler = new Handler();
	private TabPageIndicator mTabPageIndicator;
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SDKscrenn", "进入主activity");
		// Storage is initialised first because checkFirstUse and the dialog handlers read and
		// write it through StorageUtil.
		StorageUtil.initDB(getApplicationContext());
		RiseSdk.Instance().onCreate(this);
		RiseSdk.Instance().showAd("custom", null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls_main_activity);
		// The titles must be ready before initView, since the pager adapter's getPageTitle reads
		// this array by page index.
		title_for_pager=new String[]{getString(R.string.theme_img),getString(R.string.mine_img)};
		initView();
		startService(new Intent(NewMainActivity.this, ScreenService.class));
		// The delayed Runnable is removed in onDestroy, so the check does not run after the
		// activity is destroyed within the two seconds.
		mHanler.postDelayed(new Runnable(){
			public void run() {
				checkFirstUse();
			}
		}, 2*1000);
	}

	public void changeBackground(int id){
		mask.setBackgroundResource(id);
	}

	private void checkFirstUse() {
		// On first use ScreenService is started with ACTION_SETTING. The false value written here
		// is committed by the saveDB call at the end of the method.
		boolean firstUse = StorageUtil.getDB("firstuse",true);
		if(firstUse){
			startService(new Intent(NewMainActivity.this, ScreenService.class).setAction(ScreenService.ACTION_SETTING));
			StorageUtil.putDB("firstuse", false);
		}
		// "usetimers" holds the number of earlier checks. On the third one, 2+1=3 shows the rating
		// dialog. Nothing here resets the counter, so every later check shows it again until the
		// five-star button stores "once_suggestion".
		int openTimers = StorageUtil.getDB("usetimers", 0);
		int nowTimers = openTimers+1;
		if(nowTimers >= 3 && !StorageUtil.getDB("once_suggestion", false)){
			showFiveStarDialog();
		}
		StorageUtil.putDB("usetimers", nowTimers);
		StorageUtil.saveDB();
	}

	private void showFiveStarDialog() {
		dialog=new AlertDialog.Builder(this).create();
		view=(LinearLayout)this.getLayoutInflater().inflate(R.layout.ls_five_star_rating, null);
		// The custom layout is set after show(), since an AlertDialog builds its own content when
		// first shown and would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.fivestar_dialog_animation);
		Button go_bt=(Button) view.findViewById(R.id.five_star_button);
		Button next=(Button)view.findViewById(R.id.next_time);
		// Only this button stores "once_suggestion", which stops checkFirstUse from showing the
		// dialog again. The other button just dismisses it.
		go_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Util.openPlayStore(NewMainActivity.this, getPackageName());
				dialog.dismiss();
				dialog=null;
				StorageUtil.putDB("once_suggestion", true);
				StorageUtil.saveDB();
			}
		});
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RiseSdk.Instance().trackEvent(TrackEvent.REFUSE_FIVE_STAR, "", "", 0L);
				dialog.dismiss();
				dialog=null;
			}
		});
	}

	private void initView() {
		title=(TextView)findViewById(R.id.title);
		mask = (LinearLayout) findViewById(R.id.mmask);
		settingLayout = (RelativeLayout) findViewById(R.id.setting_IMG_layout);

		String fontPath = "fonts/roboto_regular.ttf";
		Typeface tface = Typeface.createFromAsset(getAssets(), fontPath);
		title.setTypeface(tface);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// The screen width and height in pixels are passed to Mine_Fragment's constructor.
		int width = dm.widthPixels;
		mViewPager=(ViewPager)findViewById(R.id.viewPager);
		tf=new Theme_Fragment(this, mViewPager);
		mf=new Mine_Fragment(this,width,height);
		// List order gives the page indices: 0 is the themes fragment and 1 the mine fragment,
		// matching the order of title_for_pager.
		list.add(tf);
		list.add(mf);
		this.openSetting = (ImageView) findViewById(R.id.bar_setting);
		// Returning true claims the whole gesture, so the ACTION_UP reaches this listener. The
		// settings screen opens once per tap, on release.
		settingLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					startActivity(new Intent(NewMainActivity.this, NewSettingActivity.class));
				}
				return true;
			}
		});
		SectionPagerAdapter sp = new SectionPagerAdapter(getSupportFragmentManager(), list);
		mViewPager.setAdapter(sp);
		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
		mUnderlinePageIndicator.setViewPager(mViewPager);
		mUnderlinePageIndicator.setFades(false);
		
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mTabPageIndicator.setViewPager(mViewPager);
		
		// Both indicators are bound to the same pager, and the underline one is also set as the
		// tab indicator's page-change listener.
		mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);
	}


	@Override
	protected void onDestroy() {
		// Cancels the pending first-use check before the activity goes away.
		mHanler.removeCallbacksAndMessages(null);
		list.clear();
		list=null;
		tf.release();
		tf=null;
		mf=null;
		// An open rating dialog is dismissed so its window is not left attached to a finished
		// activity.
		if(dialog!=null){
			dialog.dismiss();
		}
		dialog=null;
		view=null;
		Log.i("SDKscrenn", "离开主activity");
		RiseSdk.Instance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RiseSdk.Instance().onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}
	class SectionPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> list;

		public SectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public SectionPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The position indexes the two-entry title array, so each title lines up with one of
			// the two fragments in the list.
			return title_for_pager!=null ? title_for_pager[position] : super.getPageTitle(position);
		}
	}
}
