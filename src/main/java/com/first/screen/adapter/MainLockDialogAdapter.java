/*
 * Serves a fixed set of prebuilt views as ViewPager pages. A page's view is added to the container
 * when it is shown and removed when it leaves.
 */
package com.first.screen.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the lock dialog: each page is one of the given views, in list order.
 */
public class MainLockDialogAdapter extends PagerAdapter {

	private List<View> mViews;

	/**
	 * The context is not kept. The list is held by reference, so any change to it must be followed
	 * by notifyDataSetChanged.
	 */
	public MainLockDialogAdapter(List<View> views, Context context) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
