/*
 * Shows a grid of themes taken from the RiseSdk extra array "themes", leaving out any theme whose
 * package is already installed. The load runs through the static post helper: once from
 * onCreateView and again in onResume while the stored "resumeThemeIMG" flag is set, which clears
 * the flag. Tapping a tile writes the theme package through FileHelper, opens the Play Store and
 * counts a click when a network is active. onCreateView also creates a hidden cache directory
 * named from the package name and version code.
 */
package com.first.screen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.first.screen.adapter.ThemeListAdapter;
import com.first.screen.util.FileHelper;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.Util;
import com.first.screen.widget.ThemeListRe;
import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Theme_Fragment extends Fragment {

	private List<ThemeListRe> themeList;
	/**
	 * Computed once per process. Example: package "com.x" at versionCode 12 gives "<external
	 * storage>/.android/.mycache/.com.x12".
	 */
	private static String IMG_SAVE_PATH = null;
	private GridView mGrid;

	private List<Bitmap> list = new ArrayList<Bitmap>();
	private Context context;
	private View view;
	private Bitmap defaultBitmap;
	private ThemeListAdapter themeAdapter;
	private boolean ischecked;
	private ViewPager viewpager;
	private FileHelper fileHelper;

	public Theme_Fragment() {
	}

	public Theme_Fragment(Context context, ViewPager viewpager) {
		this.context = context;
		this.viewpager = viewpager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment the system recreates comes through the empty constructor: the host is the context.
		context = getActivity();
		RiseSdk.Instance().onCreate(context);
		StorageUtil.initDB(context);

		view = inflater.inflate(R.layout.ls_theme_fragment, container, false);
		if (IMG_SAVE_PATH == null) {
			try {
				IMG_SAVE_PATH = Environment.getExternalStorageDirectory() + "/.android" + "/.mycache" + "/."
						+ context.getPackageName()
						+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		File f = new File(IMG_SAVE_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
		fileHelper = new FileHelper(context);
		initThemeView();
		// Queued rather than run directly, so the grid is filled after the view has been returned
		// and attached.
		post(themeRunnable);
		System.out.println("\u951f\u53eb\u618b\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7" + mGrid.getNumColumns());
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		RiseSdk.Instance().onPause();
	}

	public void initThemeView() {
		mGrid = (GridView) view.findViewById(R.id.wall_grid);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGrid.setOnItemClickListener(new ItemClick());
	}

	/**
	 * Any active network counts; with none, a toast is shown and false is returned.
	 */
	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			Toast.makeText(context, R.string.network_not_activate, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		RiseSdk.Instance().trackEvent(TrackEvent.MAIN_INTERFACE_LIST, TrackEvent.ALL_THEME, TrackEvent.PAGER_SHOW_TIMERS, 0L);
		Log.i("ThemeResume", "running");
		// The flag defaults to true, so the first resume loads the list again after the load
		// posted by onCreateView.
		if (StorageUtil.getDB("resumeThemeIMG", true)) {
			Log.i("ThemeResume", "when update");
			post(themeRunnable);
			StorageUtil.putDB("resumeThemeIMG", false);
		}
		Log.i("ThemeResume", "after update");
	}

	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int itemSelect, long arg3) {
			// The package written to the file is the text before the first "&". The Play Store
			// target is the text before the first "|". Example: "com.a&x|y" gives "com.a" and
			// "com.a&x".
			String intentUrl = themeList.get(itemSelect).getNewURL();
			String pkg = intentUrl.substring(0, intentUrl.indexOf("&"));
			String url[] = intentUrl.split("\\|");
			String _pkg = url[0];
			fileHelper.writeSDFile(context.getPackageName(), pkg);
			Util.openPlayStore(context, _pkg);
			if (checkNetwork()) {
				RiseSdk.Instance().trackEvent(TrackEvent.MAIN_INTERFACE_LIST, TrackEvent.ALL_THEME,
						pkg + TrackEvent.THEME_CLICK_TIMERS, 0L);
			}
		}
	}
	/**
	 * Static, so every instance shares one handler, created by the first post on the calling
	 * thread's looper.
	 */
	private static Handler handler;
	private Runnable themeRunnable = new Runnable() {
		@Override
		public void run() {
			List<ThemeListRe> jsonlist = new ArrayList<ThemeListRe>();
			Log.i("ThemeLog", "Theme Array is running-----------------------");
			// Falls back to an empty array when the key is absent, which yields an empty list
			// rather than the null branch.
			JSONArray jsArray = RiseSdk.Instance().getExtraArr("themes", new JSONArray());
			Log.i("ThemeLog", "Theme jsArray-----------------------" + RiseSdk.Instance().getExtraData());
			if (jsArray != null) {
				JSONObject jsObject;
				for (int i = 0; i < jsArray.length(); i++) {
					try {
						jsObject = jsArray.getJSONObject(i);
						String url = jsObject.optString("url", null);
						// An entry with no url, or none holding "&", names no package and is left out.
						if (url == null || url.indexOf("&") < 0)
							continue;
						String pkg = url.substring(0, url.indexOf("&"));
						// Only themes whose package is not installed are offered.
						if (!Util.hasPackage(context, pkg)) {
							String Prev = jsObject.optString("prev", null);
							ThemeListRe listRe = new ThemeListRe(url, Prev);
							Log.i("ThemeLog ", "Theme url ---------------- " + url);
							Log.i("ThemeLog  ", "Theme prev ---------------- " + Prev);
							jsonlist.add(listRe);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				Log.i("ThemeLog", "Theme jsArray is null---------------------");
				jsonlist = null;
			}
			System.out.println("jsonlist.size------------------" + jsonlist.size());
			themeList = jsonlist;
			if (themeList != null) {
				themeAdapter = new ThemeListAdapter(context, themeList, mGrid);
				mGrid.setAdapter(themeAdapter);
			} else {
				// Without a list, the adapter is built with no theme entries.
				themeAdapter = new ThemeListAdapter(context, mGrid);
				mGrid.setAdapter(themeAdapter);
			}

		}
	};

	/**
	 * Normally wraps action and posts it to the shared handler. If that throws, for example
	 * because Handler cannot be created on a thread with no Looper, a Looper is prepared and
	 * loop() blocks this thread until the posted action has run and quit it.
	 */
	public static void post(final Runnable action) {
		try {

			if (handler == null)
				handler = new Handler();

			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (action != null)
							action.run();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {

				if (Looper.myLooper() == null)
					Looper.prepare();

				if (handler == null)
					handler = new Handler();

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (action != null)
							action.run();

						if (Looper.myLooper() != null)
							Looper.myLooper().quit();
					}
				});

				Looper.loop();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Frees the adapter's bitmaps; before the first load there is no adapter and nothing happens.
	 */
	public void release() {
		if (null != themeAdapter) {
			themeAdapter.destroyBitmap();
		}
	}
}
