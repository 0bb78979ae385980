/*
 * A page-change listener that binds to a ViewPager, optionally at a start position, sets the
 * current item, accepts another listener and refreshes when data changes.
 */
package com.first.screen.weather;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
