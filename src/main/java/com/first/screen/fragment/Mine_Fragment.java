/*
 * Shows a grid of installed lock-screen themes and opens a preview for the one tapped. The grid
 * lists the host app plus every package with an activity that answers
 * "lock.intent.action.LOCK_THEME". The package list is built in onCreateView and rebuilt in
 * onResume while the stored "resumeMineIMG" flag is set. initView reverses a freshly built list
 * once, marks the entry matching the stored "themepkg" and binds the list to the grid. A tap shows
 * a progress dialog through the handler, which closes it a second later, then starts Mine_preview.
 * A cropped-image result is saved as PNG under external storage through the same handler.
 */
package com.first.screen.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.first.screen.adapter.Main_GridViewAdapter;
import com.first.screen.fangcm.Mine_preview;
import com.first.screen.service.ScreenService;
import com.first.screen.themefunction.ResFactory;
import com.first.screen.util.StorageUtil;
import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class Mine_Fragment extends Fragment {

	private GridView mGrid;
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private Bitmap defaultBM;
	private Bitmap photo = null;
	private View view;
	/**
	 * Static, so context, width and height are shared by every instance; the empty constructor
	 * leaves them as the last two-argument construction set them.
	 */
	private static Context context;
	private Main_GridViewAdapter gvAdapter;

	private static String IMG_SAVE_PATH = null;
	private static int height;
	private static int width;
	/**
	 * Set in onCreate and onCreateView and cleared by initView after its reversal, so it marks a
	 * list still in build order.
	 */
	private boolean isOnCreate = false;
	
	/**
	 * Theme packages in discovery order with the host package last until initView reverses it;
	 * grid positions then index straight into this list.
	 */
	private List<String> packageName;
	private ResFactory resf;

	private static final int ALBUM_REQUEST_CODE = 1;
	private static final int CROP_REQUEST_CODE = 4;

	public Mine_Fragment() {
	}

	/**
	 * width and height later become the crop output size in onActivityResult.
	 */
	public Mine_Fragment(Context context, int width, int height) {
		this.context = context;
		this.height = height;
		this.width = width;
		System.out.println(" 1111   " + height + "  222 " + width);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created here because onCreateView clears it and appends to it before any other code can
		// build it.
		packageName = new ArrayList<String>();
		resf = ResFactory.getInstance();
		isOnCreate = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ls_mine_fragment, container, false);
		// A view made again without onCreate (back stack return) starts from an empty list too.
		packageName.clear();
		addThemeIMG();
		// Appended after the discovered themes, so after the reversal in initView the host package
		// is at index 0.
		packageName.add(context.getPackageName());
		isOnCreate = true;
		return view;
	}

	public void addThemeIMG() {

		PackageManager packageManager = context.getPackageManager();
		// Each matching activity adds its package, so a package with two such activities appears
		// twice.
		Intent IntentGetTheme = new Intent("lock.intent.action.LOCK_THEME").addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> themeActivities = packageManager.queryIntentActivities(IntentGetTheme,
				PackageManager.GET_ACTIVITIES);

		for (ResolveInfo themeInfo : themeActivities) {
			String pkg = themeInfo.activityInfo.packageName;
			try {
				packageName.add(pkg);
			} catch (OutOfMemoryError e) {
				// Running out of memory while growing the list ends the whole process.
				System.exit(0);
			}
		}

	}

	@Override
	public void onResume() {
		RiseSdk.Instance().trackEvent(TrackEvent.MAIN_INTERFACE_LIST, TrackEvent.MINE_THEME, TrackEvent.PAGER_SHOW_TIMERS, 0L);
		// The flag defaults to true when unset, so a list is rebuilt the same way as in
		// onCreateView unless an earlier initView has cleared the flag.
		if (StorageUtil.getDB("resumeMineIMG", true)) {
			packageName.clear();
			packageName = null;
			packageName = new ArrayList<String>();
			addThemeIMG();
			packageName.add(context.getPackageName());
		}
		// initView creates a new adapter on each resume, and notifyDataSetChanged is called on
		// that new one.
		initView();
		gvAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		packageName.clear();
		packageName = null;
		super.onDestroy();
	}

	public void initView() {

		mGrid = (GridView) view.findViewById(R.id.mine_grid);
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The reversal runs only on a fresh list, either rebuilt or new after onCreateView. Reversing
		// again on a plain resume would flip the order back. Clearing the flag keeps later resumes
		// from reversing.
		if (StorageUtil.getDB("resumeMineIMG", true) || isOnCreate) {
			Collections.reverse(packageName);
			StorageUtil.putDB("resumeMineIMG", false);
			isOnCreate = false;
		}
		
		gvAdapter = new Main_GridViewAdapter(context, packageName);
		// Each non-matching entry resets flagPkgIndex to 0, so without a match the host slot is
		// selected. Example: list [host, a, b] and themepkg "b" gives 0, 0, then 2 and stops. An
		// empty list leaves the previous value.
		for(int i=0;i<packageName.size();i++)
		{
			String name = packageName.get(i);
			if(name.equals(StorageUtil.getDB("themepkg", context.getPackageName())))
			{
				flagPkgIndex = i;
				break;
			}else {
				flagPkgIndex = 0;
			}
		}
		gvAdapter.setSelecte(flagPkgIndex);
		mGrid.setAdapter(gvAdapter);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
				// Message 4 is delayed by 1000 ms and message 2 is queued at once, so the dialog
				// is built before the dismissal reaches it.
				sendmsg(4);
				sendmsg(2);
				String name = packageName.get(index);
				RiseSdk.Instance().trackEvent(TrackEvent.MAIN_INTERFACE_LIST, TrackEvent.MINE_THEME, name + TrackEvent.THEME_CLICK_TIMERS, 0L);
				StorageUtil.putDB("dialogAM", true);
				StorageUtil.saveDB();
				gvAdapter.setSelecte(index);
				ImageView iv = (ImageView) v.findViewById(R.id.select_item);
				iv.setVisibility(View.VISIBLE);
				gvAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("mine_packageName", packageName.get(index));
				data.putInt("position", index );
				// The cast holds because every list this class assigns to packageName is an
				// ArrayList.
				data.putStringArrayList("listpkg", (ArrayList<String>) packageName);
				intent.putExtras(data);
				intent.setClass(context, Mine_preview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}

		});
	}
	private int flagPkgIndex;
	LinearLayout ll;
	LayoutInflater inflater;
	AlertDialog dialogPro;
	AlertDialog.Builder builder;
    /**
     * Bound to the looper of the thread that constructs the fragment. Codes: 1 saves the cropped
     * photo, 2 shows the progress dialog, 3 starts ScreenService with ACTION_SETTING, 4 closes the
     * dialog.
     */
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            if (msg.what == 1) {
                if (photo != null) {
                    SavePicInLocal(photo);
                    // Removing and then adding moves photo to the end, and the reversal brings it
                    // to the front while flipping the rest. Example: [x, y] with p gives [x, y,
                    // p], then [p, y, x].
                    list.remove(photo);
                    list.add(photo);
                    Collections.reverse(list);
                    photo = null;
                }
            } 
            else if (msg.what == 2) {
                progerss();
            } else if (msg.what == 3) {
                Intent themeService = new Intent(context, ScreenService.class)
                        .setAction(ScreenService.ACTION_SETTING);
                context.startService(themeService);
            }else if(msg.what==4){
                // Needs an earlier message 2, since dialogPro stays null until progerss has run.
                dialogPro.dismiss();
            }
            
        }
        
    };
	
	
    /**
     * Only flag 4 is delayed; every other flag is queued at once on the handler.
     */
    public void sendmsg(int flag) {
        
        Message msg = new Message();
        msg.what = flag;
        if(flag==4){
            handler.sendMessageDelayed(msg, 1000);
        }else{
            handler.sendMessage(msg);
        }

    }
    
	/**
	 * Requests a square crop of outputX by outputY. With return-data set, the bitmap comes back in
	 * the result extras under "data", where onActivityResult reads it.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * resultCode is not checked; only a null intent or null extras stop the step. An album pick is
	 * cropped at the constructor's width and height, and the crop result is saved through message
	 * 1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case ALBUM_REQUEST_CODE:
			if (data != null)
				cropImage(data.getData(), width, height, CROP_REQUEST_CODE);
			break;

		case CROP_REQUEST_CODE:
			if (data == null)
				break;
			Bundle extras = data.getExtras();
			if (extras != null) {
				photo = (Bitmap) extras.getParcelable("data");

				sendmsg(1);
			}
			break;
		}
	}

	/**
	 * Writes the bitmap as PNG into /sdcard/picture, named after the current time in milliseconds,
	 * which holds no character a FAT card refuses. Failures are only printed.
	 */
	private void SavePicInLocal(Bitmap mBitmap) {

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		ByteArrayOutputStream baos = null;
		try {

			baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] byteArray = baos.toByteArray();
			String nameStr = (new Date()).getTime() + ".PNG";
			File photos = new File("/sdcard/picture/");
			if (!photos.exists())
				photos.mkdirs();

			File file = new File(photos, nameStr);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns null when listFiles gives null, for example when strPath is not a directory.
	 * Otherwise it returns the paths whose text after the last dot is jpg, jpeg, bmp, png or gif
	 * in any case, so "/sdcard/picture/a.PNG" is kept.
	 */
	public List<String> getPictures(String strPath) {
		List<String> list_url = new ArrayList<String>();

		File file = new File(strPath);
		File[] allfiles = file.listFiles();
		if (allfiles == null) {
			return null;
		}
		for (int i = 0; i < allfiles.length; i++) {
			File fi = allfiles[i];
			if (fi.isFile()) {
				int idx = fi.getPath().lastIndexOf(".");
				// A path with no dot, or with its only dot at index 0, has no suffix and is
				// skipped.
				if (idx <= 0) {
					continue;
				}

				String suffix = fi.getPath().substring(idx);
				if (suffix.toLowerCase().equals(".jpg") || suffix.toLowerCase().equals(".jpeg")
						|| suffix.toLowerCase().equals(".bmp") || suffix.toLowerCase().equals(".png")
						|| suffix.toLowerCase().equals(".gif")) {
					list_url.add(fi.getPath());
				}
			}
		}
		return list_url;
	}

	public void readPic() {
		String path = Environment.getExternalStorageDirectory() + "/picture/";// path是指欲遍历的目录，在这里进行赋值
		List<String> list_url = getPictures(path);
		if (list_url != null) {
			for (int i = 0; i < list_url.size(); i++) {
				// decodeFile returns null for a file it cannot decode, and that null is still
				// added to list.
				Bitmap bmp = BitmapFactory.decodeFile(list_url.get(i));
				list.add(bmp);
			}
		}
	}
    /**
     * Builds a new dialog on every call, closing the one before; dialogPro always points at the
     * latest one.
     */
    private void progerss(){
        if (dialogPro != null)
            dialogPro.dismiss();
        inflater = LayoutInflater.from(context);
        ll = (LinearLayout) inflater.inflate(R.layout.ls_mine_progressbar, null);
        builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.running);
        builder.setView(ll);
        dialogPro = builder.create();
        dialogPro.show();
    }
}
