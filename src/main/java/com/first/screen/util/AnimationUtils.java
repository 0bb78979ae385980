package com.first.screen.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * A full turn about the view's centre at even speed; repeatCount -1 spins until cancelled.
	 */
	public static RotateAnimation initRotateAnimation(boolean isClockwise, long duration,
			boolean isFillAfter, int repeatCount) {
		RotateAnimation rotate = new RotateAnimation(0, isClockwise ? 360 : -360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setFillAfter(isFillAfter);
		rotate.setRepeatCount(repeatCount);
		rotate.setInterpolator(new LinearInterpolator());
		return rotate;
	}
}
