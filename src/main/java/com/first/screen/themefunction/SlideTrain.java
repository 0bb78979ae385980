/*
 * Builds the SlideView.SlideListener that sets up a theme's slide-to-unlock bar and decides what a
 * finished slide does. When a slide completes, ScreenService receives ACTION_OPENPASSWORDDIALOG if
 * this instance was built with a password, otherwise ACTION_CLOSEDIALOG. Vibration and sound
 * follow the "setting_vibratorcheck" and "setting_voicecheck" flags, both on by default.
 */
package com.first.screen.themefunction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.first.screen.mythemeview.SlideView;
import com.first.screen.service.ScreenService;
import com.first.screen.util.StorageUtil;
import com.solo.cm.go.screen.lock.R;

public class SlideTrain {

	private Context context;
	private boolean isPassword;
	private Bitmap themeArrow;
	private Bitmap arrowBK;
	/**
	 * The listener is created before the constructor body runs, but it reads the fields each time
	 * it is called, so it returns the constructor's values.
	 */
	SlideView.SlideListener myslidelistenr = new SlideView.SlideListener() {

		@Override
		public void onDone() {
			if (isPassword) {
				context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_OPENPASSWORDDIALOG));
			} else {
				context.startService(new Intent(context, ScreenService.class).setAction(ScreenService.ACTION_CLOSEDIALOG));
			}
		}

		@Override
		public Bitmap setSlideBitmap() {
			return themeArrow;
		}

		@Override
		public int setEffectiveVelocity() {
			return 1300;
		}

		@Override
		public String setText() {
			return "请滑动解锁";
		}

		@Override
		public int setSliderLeft() {
			return 0;
		}

		@Override
		public int setSliderTop() {
			return 0;
		}

		@Override
		public int setTextSize() {
			return 0;
		}

		@Override
		public int setTextLeft() {
			return 60;
		}

		@Override
		public int setTextTop() {
			return 10;
		}

		@Override
		public int setVabratorTime() {
			// Returns 100 when the vibration setting is on and 0 when it is off; the setting is
			// read on every call, so changes apply without rebuilding the listener.
			return StorageUtil.getDB("setting_vibratorcheck", true) ? 100 : 0;
		}

		@Override
		public Bitmap setArrowBK() {
			return arrowBK;
		}

		@Override
		public int setMusicId() {
			// Returns the train sound resource when the sound setting is on and 0 instead of a
			// resource id when it is off.
			return StorageUtil.getDB("setting_voicecheck", true) ? R.raw.train : 0;
		}
	};

	public SlideTrain(Context _context, boolean _ispassword, Bitmap _themearrow, Bitmap _arrowbk) {

		context = _context;
		isPassword = _ispassword;
		themeArrow = _themearrow;
		arrowBK = _arrowbk;

		myslidelistenr = getMyslidelistenr();

	}

	public SlideView.SlideListener getMyslidelistenr() {
		return myslidelistenr;
	}

}
