/*
 * Singleton that loads bitmaps, drawables and layouts by name from another installed package,
 * through a package context held in resContext. initilize must run first to set the app context,
 * the file cache, the drawable map and the cache path. setResContext(packageName) must then point
 * at the theme package, since every getter dereferences resContext. Each load writes success or
 * failure under the "Themeproblem" key through StorageUtil and shows a toast on failure. An
 * OutOfMemoryError while loading ends the process.
 */
package com.first.screen.themefunction;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.first.screen.util.FileCache;
import com.first.screen.util.StorageUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class ResFactory {

	private Context context;
	/**
	 * Context of the theme package; resource names are looked up against its package name, not the
	 * app's own.
	 */
	private Context resContext;
	/**
	 * Weak references let the garbage collector reclaim cached drawables, so an entry can be
	 * present yet empty.
	 */
	private Map<String, WeakReference<Drawable>> drawableCache;
	private FileCache fc;

	private LruCache<String, Bitmap> mMemoryCache;

	private String path;

	private static final ResFactory _instance = new ResFactory();

	public void initilize(Context con) {
		context = con;
		fc = new FileCache(context);
		drawableCache = new HashMap<String, WeakReference<Drawable>>();

		try {
			// For package com.a with versionCode 5 the result ends in
			// "/.android/.mycache/.com.a5/", so a new app version reads from a fresh directory.
			path = Environment.getExternalStorageDirectory()
					+ "/.android/.mycache/."
					+ context.getPackageName()
					+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "/";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Get max available VM memory in bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes entries in bytes to match the byte budget; a 100×100 ARGB_8888 bitmap has
				// 400 row bytes, so it counts 40,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void setResContext() {
		setResContext(null);
	}

	public void setResContext(String packageName) {
		try {
			// The context is recreated only when the requested package differs, so repeated calls
			// for the same theme reuse it.
			if (resContext == null || !resContext.getPackageName().equals(packageName)) {
				if (resContext != null)
					resContext = null;
				resContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public Context getResContext() {
		return resContext;
	}

	public void destroyContext() {
		resContext = null;
		// System.gc is only a request; dropping the reference is what lets the theme context be
		// collected.
		System.gc();
	}

	public Bitmap getAssetBitmap(String fileName) {
		return null;
	}

	public int getResID(String fileName, String fileType) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		int id = resContext.getResources().getIdentifier(fileName, fileType, resContext.getPackageName());
		return id;
	}

	public Bitmap getResBitmap(String fileName, boolean useSoft, String name) {
		int id;
		Bitmap img = null;
		String cacheKey;
		// The key joins the names with no separator: fileName "bg" with name "blue" gives
		// "bgblue"; without a name, "bg" is joined to the theme package name.
		if (name != null)
			cacheKey = fileName + name;
		else
			cacheKey = fileName + resContext.getPackageName();

		try {
			if (useSoft) {
				// Try the SD card cache first, then fall back to the theme package
				img = BitmapFactory.decodeFile(path + cacheKey);
				if (img == null) {
					id = resContext.getResources().getIdentifier(fileName, "drawable", resContext.getPackageName());
					img = BitmapFactory.decodeResource(resContext.getResources(), id);

					if (img == null) {
						Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT).show();
						StorageUtil.putDB("Themeproblem", false);
						StorageUtil.saveDB();
					} else {
						// A bitmap decoded from the package is stored in FileCache under the same
						// key, so a later call with useSoft can find it there first.
						fc.put(cacheKey, img);
						StorageUtil.putDB("Themeproblem", true);
						StorageUtil.saveDB();
					}
				} else {
					StorageUtil.putDB("Themeproblem", true);
					StorageUtil.saveDB();
				}
			} else {
				// Without useSoft the disk cache is neither read nor written.
				id = resContext.getResources().getIdentifier(fileName, "drawable", resContext.getPackageName());
				img = BitmapFactory.decodeResource(resContext.getResources(), id);
				if (img == null) {
					Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT).show();
					StorageUtil.putDB("Themeproblem", false);
					StorageUtil.saveDB();
				} else {
					StorageUtil.putDB("Themeproblem", true);
					StorageUtil.saveDB();
				}
			}
		} catch (OutOfMemoryError e) {
			// The process exits with status 0 instead of returning a partial result.
			System.exit(0);
		}
		return img;
	}

	public void setBitmapToSDcard(String fileName, String name) {
		Bitmap img = null;
		int id = resContext.getResources().getIdentifier(fileName, "drawable", resContext.getPackageName());
		String cacheKey = fileName + name;

		img = BitmapFactory.decodeResource(resContext.getResources(), id);

		// When the theme lacks the drawable, the app's own drawable of the same name is decoded
		// instead. It is not written to the cache, and the load is still recorded as a failure.
		if (img == null) {
			img = BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(fileName, "drawable", context.getPackageName()));
			Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT).show();
			StorageUtil.putDB("Themeproblem", false);
			StorageUtil.saveDB();
		} else {
			fc.put(cacheKey, img);
			StorageUtil.putDB("Themeproblem", true);
			StorageUtil.saveDB();
		}
	}

	public View getResView(String layoutName) {
		LayoutInflater resInflate = LayoutInflater.from(resContext);
		Resources res = resContext.getResources();
		int id = res.getIdentifier(layoutName, "layout", resContext.getPackageName());
		View view = null;
		try {
			// Inflating with a null root means layout parameters on the layout's root element are
			// not applied to a parent.
			view = resInflate.inflate(id, null);
			if (view == null) {
				Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT).show();
				StorageUtil.putDB("Themeproblem", false);
				StorageUtil.saveDB();
			} else {
				StorageUtil.putDB("Themeproblem", true);
				StorageUtil.saveDB();
			}
		} catch (OutOfMemoryError e) {
			System.exit(0);
		}
		return view;
	}

	/**
	 * With useSoft, the drawable is cached through a weak reference under fileName plus the theme
	 * package name, so the GC may reclaim it; a reclaimed one is loaded again.
	 */
	public Drawable getResDrawable(String fileName, boolean useSoft) {
		int id = resContext.getResources().getIdentifier(fileName, "drawable", resContext.getPackageName());
		String cacheKey = fileName + resContext.getPackageName();
		Drawable drawable = null;
		try {
			if (useSoft) {
				WeakReference<Drawable> drawableRef = drawableCache.get(cacheKey);
				// Reloads when there is no entry yet or the garbage collector has cleared the
				// previous one.
				if (drawableRef == null || drawableRef.get() == null) {
					drawable = resContext.getResources().getDrawable(id);
					if (drawable == null) {
						Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT)
								.show();
						StorageUtil.putDB("Themeproblem", false);
						StorageUtil.saveDB();
					} else {
						drawableRef = new WeakReference<Drawable>(drawable);
						drawableCache.put(cacheKey, drawableRef);
						// The local variable still holds the drawable, so the reference cannot be
						// cleared between the put and this read.
						drawable = drawableRef.get();
						StorageUtil.putDB("Themeproblem", true);
						StorageUtil.saveDB();
					}
				}
				drawable = drawableRef.get();
			} else {
				drawable = resContext.getResources().getDrawable(id);
				if (drawable == null) {
					Toast.makeText(context, resContext.getPackageName() + "应用失败", Toast.LENGTH_SHORT).show();
					StorageUtil.putDB("Themeproblem", false);
					StorageUtil.saveDB();
				} else {
					StorageUtil.putDB("Themeproblem", true);
					StorageUtil.saveDB();
				}
			}
		} catch (OutOfMemoryError e) {
			System.exit(0);
		}
		return drawable;
	}

	public static ResFactory getInstance() {
		// The instance is created when the class loads, so every caller shares one set of caches
		// and one theme context.
		return _instance;
	}

	private ResFactory() {
	}

	private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Adds only when the key is absent and the bitmap is non-null, so an existing entry is
		// never replaced.
		if (getBitmapFromMemCache(key) == null) {
			if (bitmap != null)
				mMemoryCache.put(key, bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
}
