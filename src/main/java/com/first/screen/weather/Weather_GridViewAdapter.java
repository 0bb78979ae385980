package com.first.screen.weather;

import android.content.Context;

import com.first.screen.adapter.ThemeListAdapter;
import com.first.screen.widget.ThemeListRe;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended-theme grid of the weather page; loads its previews as ThemeListAdapter does.
 */
public class Weather_GridViewAdapter extends ThemeListAdapter {

	public Weather_GridViewAdapter(Context context, List<ThemeListRe> list) {
		super(context, list, null);
	}

	/**
	 * An empty grid.
	 */
	public Weather_GridViewAdapter(Context context) {
		super(context, new ArrayList<ThemeListRe>(), null);
	}
}
