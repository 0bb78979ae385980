/*
 * Loads wallpaper bitmaps from an assets folder, addressed by index into its file listing, or from
 * a file path, downsampling large images. Sized loads decode twice: a bounds-only pass fills the
 * options, calculateInSampleSize picks a divisor, then the real decode runs. getNextWallPaper
 * advances a shared static index and stores it, and getDefaultWallPaper decodes that stored index
 * at full size as the fallback when a sized asset load throws or a file load runs out of memory.
 */
package com.first.screen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WallPaperHelper {

	private final static String TAG = WallPaperHelper.class.getSimpleName();

	/**
	 * Index of the last wallpaper chosen by getNextWallPaper; it starts at 0 in each process, so
	 * the first call yields index 1 when the folder holds more than one file.
	 */
	private static int idx = 0;

	/**
	 * Scales the raw size by 1.5, then divides by the request. Example: a 1080x1920 image with a
	 * 720x1280 request gives 1620x2880, and since width is not above height it takes
	 * round(1620/720)+1 = 3.
	 */
	private static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = (int) (options.outHeight * 1.5f);
		final int width = (int) (options.outWidth * 1.5f);
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight) + 1;
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth) + 1;
			}
		}

		// Floors for big images, checked on the scaled size. The second check only lifts values of
		// 2 or less, so it never lowers a 4 set here.
		if ((height > 3400 || width > 2500) && inSampleSize <= 3) {
			inSampleSize = 4;
		}

		if ((height > 2400 || width > 2000) && inSampleSize <= 2) {
			inSampleSize = 3;
		}

		return inSampleSize;
	}

	/**
	 * 从Assets中加载合适大小的图片
	 * @param context
	 * @param idx
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromAssets(Context context, int idx,
			int reqWidth, int reqHeight) {
		LogUtil.d(TAG, "decodeSampledBitmapFromResource:" + idx);
		// 取出原图片尺寸
		InputStream in = getWallPaperInputStream(context, idx);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass consumes the stream, so it is closed and reopened before the real
		// decode.
		BitmapFactory.decodeStream(in, null, options);

		Bitmap bitmap = null;
		try {
			// 计算缩放比例
			in.close();
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// 根据缩放比例获取图片
			options.inJustDecodeBounds = false;
			in = getWallPaperInputStream(context, idx);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in this block falls back to the stored default wallpaper.
			bitmap = getDefaultWallPaper(context);
		}
		return bitmap;
	}

	/**
	 * 从sdcard加载合适大小的图片
	 * @param context
	 * @param path
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromFile(Context context,
			String path, int reqWidth, int reqHeight) {
		LogUtil.d(TAG, "decodeSampledBitmapFromFile:" + path);
		// 取出原图片尺寸
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// 根据缩放比例获取图片
		options.inJustDecodeBounds = false;
		InputStream in = null;
		try {
			in = new FileInputStream(new File(path));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
			if (in != null)
				in.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = getDefaultWallPaper(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 取得下一张壁纸, 内置刷新序列号
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @return bitmap
	 * @throws Exception
	 */
	public static Bitmap getNextWallPaper(Context context, int width, int height)
			throws Exception {
		String[] lst = context.getAssets().list(Constant.WALLPAPER_FOLDER);
		// Pre-increments, then wraps: with 5 files, index 4 becomes 5, which is not below 5, so it
		// resets to 0.
		idx = ++idx >= lst.length ? 0 : idx;
		Bitmap img = decodeSampledBitmapFromAssets(context, idx, width, height);
		StorageUtil.putDB("DEFAULT_WALLPAPER_IDX", idx);
		StorageUtil.saveDB();
		return img;
	}

	public static Bitmap getDefaultWallPaper(Context context) {
		return getWallPaper(context,
				StorageUtil.getDB("DEFAULT_WALLPAPER_IDX", idx));
	}

	public static Bitmap getWallPaper(Context context, int idx) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		try {
			InputStream in = getWallPaperInputStream(context, idx);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static InputStream getWallPaperInputStream(Context context, int idx) {
		try {
			String[] lst = context.getAssets().list(Constant.WALLPAPER_FOLDER);
			// Wrapping changes only this parameter, which hides the static field; on any exception
			// null is returned and callers must cope.
			if (idx < 0)
				idx = lst.length - 1;
			else if (idx >= lst.length)
				idx = 0;
			return context.getAssets().open(Constant.WALLPAPER_FOLDER + "/" + lst[idx]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
