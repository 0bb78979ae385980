/*
 * Shows a bitmap passed in the launching intent at full size and, on a button press, installs it
 * as the system wallpaper through WallpaperManager; the back control just closes the screen.
 */
package com.first.screen.fangcm;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solo.cm.go.screen.lock.R;

import java.io.IOException;

public class Mine_Paper_details extends Activity {
	private ImageView details;
	private Bitmap bitmap;
	private  Boolean flag=true;
	private int position;
	private Boolean in_flag=true;
	private FrameLayout title_bar;
	private ImageView btn_back;
	private TextView page;
	private ImageButton use_it;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ls_mine_wallpaper_details);
		initView();
	}

	private void initView() {
		// The extras must carry a parcelable "BITMAP". The bitmap is kept in a field so the apply
		// handler below can hand the same object to the wallpaper manager.
		Bundle bundle=getIntent().getExtras();
		position=bundle.getInt("POSITION");
		
		bitmap=bundle.getParcelable("BITMAP");
		details=(ImageView) findViewById(R.id.details);
		details.setImageBitmap(bitmap);
		
		btn_back=(ImageView) findViewById(R.id.btn_cancel);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		use_it=(ImageButton) findViewById(R.id.applcation_buttion);
		use_it.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				WallpaperManager mWallPaperManager = WallpaperManager.getInstance(Mine_Paper_details.this);
	                try {
					// setBitmap may throw IOException, which is only logged, so on failure no
					// toast appears and the screen stays open.
					mWallPaperManager.setBitmap(bitmap);
					Toast.makeText(Mine_Paper_details.this, "设置成功", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	            
			}
		});
	}
	
}
