package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Exponential easing: the rate doubles (IN) or halves (OUT) every tenth of the time.
 */
public class ExpoInterpolator implements Interpolator {

	private EasingType.Type mType;

	public ExpoInterpolator(EasingType.Type type) {
		mType = type;
	}

	@Override
	public float getInterpolation(float t) {
		if (t <= 0) {
			return 0;
		}
		if (t >= 1) {
			return 1;
		}
		switch (mType) {
		case IN:
			return (float) Math.pow(2, 10 * (t - 1));
		case OUT:
			return 1 - (float) Math.pow(2, -10 * t);
		default:
			t = t * 2 - 1;
			return t < 0 ? 0.5f * (float) Math.pow(2, 10 * t) : 0.5f * (2 - (float) Math.pow(2, -10 * t));
		}
	}
}
