/*
 * Builds each grid cell from a package name. The label is fetched from the package manager on
 * every bind, falling back to the name itself. The preview is read from the other package's
 * resources once and then served from a cache. The selected position is only stored, and getView
 * applies it when cells are bound.
 */
package com.first.screen.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.first.screen.util.LogUtil;
import com.solo.cm.go.screen.lock.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of installed theme packages: each item shows the package's "beijing" drawable and its
 * application label; the selected item shows the select_item mark.
 */
public class Main_GridViewAdapter extends BaseAdapter {

	private static final String TAG = Main_GridViewAdapter.class.getSimpleName();

	private Context mContext;
	private List<String> mPackages;
	/**
	 * Keyed by package name and never evicted.
	 */
	private Map<String, Drawable> mPreviews = new HashMap<String, Drawable>();
	/**
	 * Starts at 0, so the first item is marked until setSelecte is called.
	 */
	private int mSelected;

	public Main_GridViewAdapter(Context context, List<String> packages) {
		mContext = context;
		mPackages = packages;
	}

	/**
	 * Marks the item at this position; takes effect on the next redraw.
	 */
	public void setSelecte(int position) {
		mSelected = position;
	}

	@Override
	public int getCount() {
		return mPackages.size();
	}

	@Override
	public Object getItem(int position) {
		return mPackages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused; its image, text and mark are all reset below, so nothing from
		// its previous package remains.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_item_mine_grid, parent, false);
		String pkg = mPackages.get(position);
		PackageManager pm = mContext.getPackageManager();
		// Stays the package name when the package is not installed.
		CharSequence label = pkg;
		try {
			label = pm.getApplicationInfo(pkg, 0).loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "no package " + pkg);
		}
		// containsKey is used rather than a null check, so a cached null from a package without
		// the drawable is not looked up again.
		if (!mPreviews.containsKey(pkg))
			mPreviews.put(pkg, loadPreview(pkg));
		((ImageView) convertView.findViewById(R.id.item_preview)).setImageDrawable(mPreviews.get(pkg));
		((TextView) convertView.findViewById(R.id.item_name)).setText(label);
		convertView.findViewById(R.id.select_item)
				.setVisibility(position == mSelected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * The package's own "beijing" drawable, or null when it has none.
	 */
	private Drawable loadPreview(String pkg) {
		try {
			Resources res = mContext.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY).getResources();
			int id = res.getIdentifier("beijing", "drawable", pkg);
			// getIdentifier gives 0 when the package has no drawable of that name.
			if (id != 0)
				return res.getDrawable(id);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, "no package " + pkg);
		}
		return null;
	}
}
