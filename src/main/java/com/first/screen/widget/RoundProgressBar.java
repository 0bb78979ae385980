/*
 * Draws a progress ring: a faint white full circle, and over it a green arc with round caps whose
 * sweep is progress/max of 360 degrees. The setters only store into volatile fields and call
 * postInvalidate, so the new values are picked up by onDraw on the UI thread's next pass.
 */
package com.first.screen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc over progress/max of it, drawn clockwise from the top. setProgress may be
 * called from any thread.
 */
public class RoundProgressBar extends View {

	private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();
	private volatile int mMax = 100;
	private volatile int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.argb(90, 255, 255, 255));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setColor(Color.rgb(76, 217, 100));
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMax(int max) {
		mMax = max;
		postInvalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stroke is a twelfth of the shorter side, and the radius keeps a full stroke clear of the
		// edge. For example, a 240×240 view gets stroke 20 and radius 100, so the ring's outer
		// edge is at 110, inside the half side of 120.
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mRingPaint.setStrokeWidth(stroke);
		mArcPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, radius, mRingPaint);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees is the top. 360f makes the expression float, so fractions survive: progress
		// 25 of max 100 sweeps 90 degrees, a quarter of the ring clockwise.
		canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mArcPaint);
	}
}
