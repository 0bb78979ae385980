package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Bounce easing: the value falls onto its end like a ball, in ever smaller bounces (OUT).
 */
public class BounceInterpolator implements Interpolator {

	public BounceInterpolator(EasingType.Type type) {
	}

	@Override
	public float getInterpolation(float t) {
		if (t < 1 / 2.75f) {
			return 7.5625f * t * t;
		} else if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		} else if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}
}
