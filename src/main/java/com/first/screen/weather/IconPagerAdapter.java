/*
 * Contract for an adapter that supplies an icon resource per index, plus a count.
 */
package com.first.screen.weather;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
