package com.first.screen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.first.screen.service.ScreenService;
import com.first.screen.util.LogUtil;

/**
 * The slide-up tool: a thin translucent strip along the bottom edge of the screen, over other
 * apps. Swiping up from it asks ScreenService to open WindowDialog, the tool panel. Touches
 * elsewhere pass to the windows behind.
 */
public class ListenDialog extends Dialog implements View.OnTouchListener {

	private static final String TAG = ListenDialog.class.getSimpleName();

	private static ListenDialog mInstance;

	private float mThreshold;
	private float mDownY;
	private boolean mOpened;

	/**
	 * Returns the one instance, building it with the given context the first time.
	 */
	public static ListenDialog createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ListenDialog(context);
		}
		return mInstance;
	}

	private ListenDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = 40 * density;
		View strip = new View(getContext());
		strip.setBackgroundColor(0x6633B5E5);
		strip.setOnTouchListener(this);
		setContentView(strip);
		Window window = getWindow();
		// The same system window type as WindowDialog, so it shows outside any activity.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (16 * density));
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mOpened = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!mOpened && mDownY - event.getRawY() > mThreshold) {
				mOpened = true;
				LogUtil.i(TAG, "swipe up: open the tool panel");
				getContext().startService(new Intent(getContext(), ScreenService.class)
						.setAction(ScreenService.ACTION_OPEN_WINDOWDIALOG));
			}
			break;
		}
		return true;
	}
}
