package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing: the rate halves every tenth of the time (OUT).
 */
public class ExpoInterpolator implements Interpolator {

	public ExpoInterpolator(EasingType.Type type) {
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		return 1 - (float) Math.pow(2, -10 * t);
	}
}
