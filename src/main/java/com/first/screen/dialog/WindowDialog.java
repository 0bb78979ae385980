/*
 * Shows a bottom control panel as a dialog of type `TYPE_SYSTEM_ERROR`, anchored to the bottom
 * left with a slide animation. `show` logs a tracking event, inflates the panel and wraps it in
 * `BottomRelativeLayout`. It then sizes the window to half the screen in portrait, or to the full
 * screen in landscape. `dismiss` drops the view references before closing.
 */
package com.first.screen.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.first.screen.util.TrackEvent;
import com.risesdk.main.RiseSdk;
import com.solo.cm.go.screen.lock.R;

public class WindowDialog extends AlertDialog {

  private RelativeLayout bootom;
  private LayoutInflater inflater;
  private Window window = null;
  private WindowManager.LayoutParams params;
  private BottomRelativeLayout mBottom;
  
  /**
   * Window type, gravity and animation are set here, before the first `show`.
   */
  public WindowDialog(Context context, int theme) {
    super(context, theme);
    window = getWindow();
    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
    window.setWindowAnimations(R.style.window_dialog_anim);
  }

  @Override
  public void show() {
	RiseSdk.Instance().trackEvent(TrackEvent.UNIT,TrackEvent.BOTTOM_CONTROL_GROUP,TrackEvent.SHOW_ON_DESKTOP_TIMERS,0l);
    inflater = LayoutInflater.from(getContext());
    bootom = (RelativeLayout) inflater.inflate(R.layout.ls_bottom_dialog_layout, null);
    mBottom = new BottomRelativeLayout(bootom,window,false);
    mBottom.initScreenBrightness();
    super.show();
    // The content is set after `super.show()`. `AlertDialog` installs its own layout when it is
    // first shown, which would replace a view set earlier.
    this.setContentView(bootom);

    DisplayMetrics dm = new DisplayMetrics();
    window.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int WIDTH = dm.widthPixels;
    int HEIGHT = dm.heightPixels;
    
    window.getDecorView().setPadding(0, 0, 0, 0);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    params = window.getAttributes();
    if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      params.width = WIDTH;
      // In portrait the window is full width and half the height. On a 1080×1920 screen it is
      // 1080×960.
      params.height = HEIGHT/2;
    } else {
        // In landscape the status bar is hidden and the window covers the whole screen.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        params.width = WIDTH;
        params.height = HEIGHT;
    }
    window.setAttributes(params);
  }
  
  @Override
  public void dismiss(){
    // A new view and wrapper are made on each `show`, so dropping them here frees them between
    // showings.
    bootom = null;
    mBottom = null;
    super.dismiss();
  }
}
