/*
 * Pages through a list of image resource ids and lets the user make the current one the system
 * wallpaper or send it to ScreenService as the lock-screen background. The ids and start index
 * come from the intent, and a PagerAdapter builds one ImageView per page. Each page selection and
 * each resume saves the current id under "mask" in StorageUtil. The arrows step the pager one
 * page, and tapping an image slides the title bar, arrows and both buttons out or back in, tracked
 * by mControlsShown.
 */
package com.first.screen.fangcm;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import java.io.IOException;
import java.util.List;

public class WallParperDetailsShow extends Activity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	/**
	 * Holds drawable resource ids from the "PIC_LIST" extra; the pager index is the index into
	 * this list.
	 */
	private List<Integer> list;
	private int position;
	private ImageView btn_back;
	private FrameLayout title_bar;
	private Boolean mControlsShown = true;
	private Boolean in_flag = true;

	private ImageView btn_left, btn_right;

	private ImageButton use_it;
	private Button mApplyScrennPaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Storage must be initialised before onPageSelected and onResume write the "mask" key.
		StorageUtil.initDB(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls_theme_show_details);
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.details);

		btn_back = (ImageView) findViewById(R.id.btn_cancel);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_bar = (FrameLayout) findViewById(R.id.title_bar);

		btn_left = (ImageView) findViewById(R.id.left_imageview);
		btn_right = (ImageView) findViewById(R.id.right_imageview);

		use_it = (ImageButton) findViewById(R.id.applcation_buttion);
		use_it.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WallpaperManager mWallPaperManager = WallpaperManager
						.getInstance(WallParperDetailsShow.this);
				try {
					// The id of the page on screen is used, so the choice follows the arrows and
					// swipes. An IOException is only logged, and then no toast is shown.
					mWallPaperManager.setResource(list.get(mViewPager
							.getCurrentItem()));
					Toast.makeText(WallParperDetailsShow.this, "设置成功",
							Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		mApplyScrennPaper = (Button) findViewById(R.id.apply_screenpaper);
		mApplyScrennPaper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same id is passed to ScreenService in the "screenpaperid" extra with
				// ACTION_CHANGELOCKBG. The toast is shown without waiting for the service.
				int id = list.get(mViewPager.getCurrentItem());
				startService(new Intent(getApplicationContext(),
						ScreenService.class).setAction(
						ScreenService.ACTION_CHANGELOCKBG)
						.putExtra("screenpaperid", id));
				Toast.makeText(WallParperDetailsShow.this, "设置成功",
						Toast.LENGTH_LONG).show();
			}
		});

		// The extras must hold "POSITION" and a serializable "PIC_LIST". The adapter and the arrow
		// logic both read list, so it is set before the adapter is attached.
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt("POSITION");
		@SuppressWarnings("unchecked")
		List<Integer> lists = (List<Integer>) bundle.getSerializable("PIC_LIST");
		list = lists;
		PagerDetailsAdapter pdAdapter = new PagerDetailsAdapter();
		mViewPager.setAdapter(pdAdapter);
		mViewPager.setCurrentItem(position);
		// The start item is set before the listener is registered, so onPageSelected does not fire
		// for it. onResume, which runs after onCreate, stores the start id under "mask" instead.
		mViewPager.setOnPageChangeListener(this);

		// The arrows get their click listeners here, as on each page change. Start position 0
		// shows only the right arrow, the last position shows only the left, and anything else
		// shows both.
		do_for_btn();
		if (position == 0) {
			btn_right.setVisibility(View.VISIBLE);
		} else if (position == list.size() - 1) {
			btn_left.setVisibility(View.VISIBLE);
		} else {
			btn_left.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	private void do_for_btn() {
		// The left arrow shows when a page precedes the current one, and the right arrow when one
		// follows. With three images at index 2, left is visible and right is gone; with one image
		// both are gone.
		if (mViewPager.getCurrentItem() > 0) {
			btn_left.setVisibility(View.VISIBLE);
		} else {
			btn_left.setVisibility(View.GONE);
		}

		if (mViewPager.getCurrentItem() < list.size() - 1) {
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setVisibility(View.GONE);
		}

		// The listeners are reassigned on each call. Each reads the pager's current item at click
		// time, so a tap moves exactly one page from wherever the pager is.
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int index = mViewPager.getCurrentItem() - 1;
				mViewPager.setCurrentItem(index);
			}
		});

		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(index);
			}
		});
	}

	private TextView page;

	/**
	 * Shows the one-based position over the total; index 2 of 5 images reads "3/5".
	 */
	private void do_for_pager_number() {
		int pos = mViewPager.getCurrentItem();
		pos++;
		page.setText(pos + "/" + list.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// The arrows are re-evaluated for the new index, and the selected id is committed under
		// "mask" right away.
		do_for_btn();
		StorageUtil.putDB("mask", list.get(pos));
		StorageUtil.saveDB();
	}

	class PagerDetailsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison matches a page to its view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view, so removing it from the container is all the cleanup needed.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(WallParperDetailsShow.this);
			imageView.setImageResource(list.get(position));
			// Center crop fills the page, cutting the edges of images whose aspect ratio differs
			// from the screen's.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mControlsShown true means the title bar, arrows and buttons are visible. A tap on the
					// image slides them out and hides them; the next tap brings them back.
					if (mControlsShown == true) {
						AnimationSet animationSet = new AnimationSet(true);

						// TranslateAnimation values are fractions of the view's own size: the
						// title moves from 0 to -5 on the y axis, which is five of its own heights
						// upward, over 500 ms.
						TranslateAnimation translate_for_title = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -5);
						translate_for_title.setDuration(500);
						animationSet.addAnimation(translate_for_title);
						title_bar.startAnimation(translate_for_title);
						// Visibility is changed right after the animation starts. A parent still
						// draws a child that has a running animation, so the slide plays before
						// the view is gone.
						title_bar.setVisibility(View.GONE);

						// The right arrow slides right by five of its widths, and the left arrow
						// and both buttons slide left by five widths.
						TranslateAnimation translate_for_btn_right = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_right.setDuration(500);
						animationSet.addAnimation(translate_for_btn_right);
						btn_right.startAnimation(translate_for_btn_right);
						btn_right.setVisibility(View.GONE);

						TranslateAnimation translate_for_btn_left = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_left.setDuration(500);
						animationSet.addAnimation(translate_for_btn_left);
						btn_left.startAnimation(translate_for_btn_left);
						btn_left.setVisibility(View.GONE);

						TranslateAnimation translate_for_btn_down = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_down.setDuration(500);
						animationSet.addAnimation(translate_for_btn_down);
						use_it.startAnimation(translate_for_btn_down);
						use_it.setVisibility(View.GONE);

						TranslateAnimation translate_for_ApplyScrennPaper = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_ApplyScrennPaper.setDuration(500);
						animationSet
								.addAnimation(translate_for_ApplyScrennPaper);
						mApplyScrennPaper
								.startAnimation(translate_for_ApplyScrennPaper);
						mApplyScrennPaper.setVisibility(View.GONE);
						mControlsShown = false;
					} else if (mControlsShown == false) {
						AnimationSet animationSet = new AnimationSet(true);

						// Showing runs the reverse moves: the title drops in from five heights
						// above, and the arrows return from five widths out to their sides.
						TranslateAnimation translate_for_title = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, -5,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_title.setDuration(500);
						animationSet.addAnimation(translate_for_title);
						title_bar.startAnimation(translate_for_title);
						title_bar.setVisibility(View.VISIBLE);

						TranslateAnimation translate_for_btn_right = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_right.setDuration(500);
						animationSet.addAnimation(translate_for_btn_right);
						btn_right.startAnimation(translate_for_btn_right);
						btn_right.setVisibility(View.VISIBLE);

						TranslateAnimation translate_for_btn_left = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, -5,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_left.setDuration(500);
						animationSet.addAnimation(translate_for_btn_left);
						btn_left.startAnimation(translate_for_btn_left);
						btn_left.setVisibility(View.VISIBLE);

						// The two buttons come up from five of their own heights below, not back
						// along the leftward path they left by.
						TranslateAnimation translate_for_btn_down = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 5,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_btn_down.setDuration(500);
						animationSet.addAnimation(translate_for_btn_down);
						use_it.startAnimation(translate_for_btn_down);
						use_it.setVisibility(View.VISIBLE);

						TranslateAnimation translate_for_ApplyScrennPaper = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 0,
								TranslateAnimation.RELATIVE_TO_SELF, 5,
								TranslateAnimation.RELATIVE_TO_SELF, 0);
						translate_for_ApplyScrennPaper.setDuration(500);
						animationSet
								.addAnimation(translate_for_ApplyScrennPaper);
						mApplyScrennPaper
								.startAnimation(translate_for_ApplyScrennPaper);
						mApplyScrennPaper.setVisibility(View.VISIBLE);

						mControlsShown = true;
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	protected void onResume() {
		// The id on screen is stored again on every resume, so "mask" holds the current image even
		// when no page change has happened since launch.
		StorageUtil.putDB("mask", list.get(mViewPager.getCurrentItem()));
		StorageUtil.saveDB();
		super.onResume();
	}
}
