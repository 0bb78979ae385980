package com.first.screen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Bitmap files in the directory ResFactory.getResBitmap reads first: external storage plus
 * "/.android/.mycache/." plus the package name and versionCode.
 */
public class FileCache {

	private static final String TAG = FileCache.class.getSimpleName();

	private File mCacheDir = null;

	public FileCache(Context context) {
		try {
			mCacheDir = new File(Environment.getExternalStorageDirectory()
					+ "/.android/.mycache/."
					+ context.getPackageName()
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * Saves the bitmap as the file named key, replacing an older one.
	 */
	public boolean put(String key, Bitmap bitmap) {
		mCacheDir.mkdirs();
		return BitmapCacheHelper.saveBitmap(new File(mCacheDir, key), bitmap);
	}
}
