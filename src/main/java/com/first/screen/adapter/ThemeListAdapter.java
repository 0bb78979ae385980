package com.first.screen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.first.screen.util.LogUtil;
import com.first.screen.widget.ThemeListRe;
import com.solo.cm.go.screen.lock.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of recommended themes. One worker thread fetches each entry's preview from its prev
 * address in list order; each result is kept in the entry's bitmap and set on the main thread on
 * the ImageView that still shows that entry.
 */
public class ThemeListAdapter extends BaseAdapter {

	private static final String TAG = ThemeListAdapter.class.getSimpleName();

	private Context mContext;
	private List<ThemeListRe> mList;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mDestroyed;

	/**
	 * The grid is the one this adapter is set on; items find their own ImageView, so it is not kept.
	 */
	public ThemeListAdapter(Context context, List<ThemeListRe> list, GridView grid) {
		mContext = context;
		mList = list;
		loadPreviews();
	}

	/**
	 * An empty grid.
	 */
	public ThemeListAdapter(Context context, GridView grid) {
		this(context, new ArrayList<ThemeListRe>(), grid);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ls_item_theme_grid, parent, false);
		ThemeListRe item = mList.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.item_preview);
		iv.setTag(item);
		iv.setImageBitmap(item.bitmap);
		item.iv = iv;
		return convertView;
	}

	/**
	 * Recycles the loaded previews and stops setting new ones.
	 */
	public void destroyBitmap() {
		mDestroyed = true;
		for (ThemeListRe item : mList) {
			if (item.iv != null && item.iv.getTag() == item)
				item.iv.setImageBitmap(null);
			if (item.bitmap != null && !item.bitmap.isRecycled())
				item.bitmap.recycle();
			item.bitmap = null;
			item.iv = null;
		}
	}

	private void loadPreviews() {
		final List<ThemeListRe> list = new ArrayList<ThemeListRe>(mList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (final ThemeListRe item : list) {
					if (mDestroyed)
						return;
					final Bitmap bm = download(item.getNewPrev());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDestroyed) {
								if (bm != null)
									bm.recycle();
								return;
							}
							item.bitmap = bm;
							if (item.iv != null && item.iv.getTag() == item)
								item.iv.setImageBitmap(bm);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches and decodes the image at this http address; null when that fails.
	 */
	private static Bitmap download(String address) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			InputStream in = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			return bm;
		} catch (Exception e) {
			LogUtil.e(TAG, "preview " + address + ": " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
