/*
 * Stand-in for an outside widget: an underline under the current page of a ViewPager, one
 * page-width/count wide, following the scroll.
 */
package com.my.recommend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mPosition;
	private float mOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private boolean mFades = true;

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF33B5E5);
	}

	/**
	 * Takes the pager's page count and current page. It registers no listener: page changes reach
	 * this view from whoever listens to the pager (the tab indicator passes them on).
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mPosition = viewPager.getCurrentItem();
		mOffset = 0;
		invalidate();
	}

	/** With fading on, the underline shows only while the pages move. */
	public void setFades(boolean fades) {
		mFades = fades;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null
				|| (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE)) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mPosition + mOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mPosition = position;
			mOffset = 0;
			invalidate();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		invalidate();
	}
}
