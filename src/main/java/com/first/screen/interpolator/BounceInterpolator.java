package com.first.screen.interpolator;

import android.view.animation.Interpolator;

/**
 * Bounce easing: the value falls onto its end like a ball, in ever smaller bounces.
 */
public class BounceInterpolator implements Interpolator {

	private EasingType.Type mType;

	public BounceInterpolator(EasingType.Type type) {
		mType = type;
	}

	@Override
	public float getInterpolation(float t) {
		switch (mType) {
		case IN:
			return in(t);
		case OUT:
			return out(t);
		default:
			return t < 0.5f ? in(t * 2) * 0.5f : out(t * 2 - 1) * 0.5f + 0.5f;
		}
	}

	private static float in(float t) {
		return 1 - out(1 - t);
	}

	private static float out(float t) {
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
