/*
 * Previews a theme from another package. The package name from the intent is given to ResFactory,
 * whose bitmap named "beijing" becomes the window background. When the "Themeproblem" flag allows,
 * the apply button stores the package as "themepkg" and asks ScreenService to apply settings.
 * onDestroy releases the background bitmap.
 */
package com.first.screen.fangcm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.first.screen.service.ScreenService;
import com.first.screen.themefunction.ResFactory;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

import java.util.List;

public class Mine_preview extends Activity {
	private Button apply_bt;
	private Bitmap bmp;
	private ResFactory resFac;
	private String mypackage;
	private List<Bitmap> list;
	private List<String> pkg;
	private ViewPager viewpager;
	private ImageView bk; 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resFac=ResFactory.getInstance();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls_mine_priview);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
	}
	private void init() {
		apply_bt=(Button) findViewById(R.id.apply_theme);
		Bundle bundle=getIntent().getExtras();
		mypackage=bundle.getString("mine_packageName");
       // ResFactory is a shared instance, so its resource context must be switched to this package
       // before getResBitmap reads from it.
       resFac.setResContext(mypackage);	
	   bmp=resFac.getResBitmap("beijing", true, null);
	   getWindow().setBackgroundDrawable(new BitmapDrawable(bmp));
		apply_bt.setOnClickListener(listener);
	}
	private View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The flag defaults to true when unset. When it is false, the button only closes the
			// preview and nothing is saved.
			if(StorageUtil.getDB("Themeproblem",true)==true){
				Toast.makeText(Mine_preview.this, R.string.apply_theme_success, Toast.LENGTH_SHORT).show();
				StorageUtil.putDB("themepkg", mypackage);
				// saveDB commits the stored package before the service is started.
				StorageUtil.saveDB();
				finish();
				startService(new Intent(Mine_preview.this, ScreenService.class).setAction(ScreenService.ACTION_SETTING));
				
			}else{
				finish();
			}
		}
	};
	@Override
	protected void onDestroy() {
		// The bitmap is recycled to free its pixel memory now rather than at garbage collection.
		// The null check covers getResBitmap having returned null.
		if(bmp!=null){
			bmp.recycle();
			bmp=null;
		}
		getWindow().setBackgroundDrawable(null);
		System.gc();
		super.onDestroy();
	}
}
