/*
 * The indicator installs itself as the pager's page-change listener and rebuilds its tabs from the
 * adapter when the pager or its data changes. Tab taps, swipes and direct calls all pass through
 * setCurrentItem, which moves the pager and restyles every tab, so the tabs and the pager stay in
 * step. Outside listeners must register here, because setViewPager replaces the pager's own
 * listener.
 */
package com.first.screen.weather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of its ViewPager, titled by the adapter's getPageTitle (with the
 * icon of an IconPagerAdapter). Tapping a tab selects its page. It takes the pager's page changes
 * itself, marks the current tab and passes them on to the listener set here.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

	private static final int COLOR_SELECTED = Color.rgb(79, 195, 247);
	private static final int COLOR_NORMAL = Color.rgb(176, 190, 197);

	/**
	 * Set only through setViewPager; notifyDataSetChanged and setCurrentItem dereference it, so
	 * they must not run before it is set.
	 */
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the tab's index, stored when the tab was built.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The same pager again needs no rebuild.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches the previous pager so its page changes stop driving these tabs.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		// Tabs are rebuilt from scratch, so their number follows getCount. For example, 3 pages
		// give 3 tabs of weight 1, each a third of the width.
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setPadding(padding, padding, padding, padding);
			if (adapter instanceof IconPagerAdapter) {
				tab.setCompoundDrawablesWithIntrinsicBounds(((IconPagerAdapter) adapter).getIconResId(i), 0, 0, 0);
			}
			tab.setOnClickListener(mTabClickListener);
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(mViewPager.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			// An item outside the range of tabs leaves every tab unmarked.
			boolean selected = i == item;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Restyles the tabs for a swipe before the outside listener hears of it.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
