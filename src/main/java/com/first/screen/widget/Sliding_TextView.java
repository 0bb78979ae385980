/*
 * Draws one line of text with a shine that sweeps across it. A handler loop moves a mirrored
 * gradient shader sideways and asks for a redraw on each tick. The constructor reads the text and
 * its position from styled attributes and starts the loop. Attaching restarts the loop and
 * detaching stops it.
 */
package com.first.screen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.solo.cm.go.screen.lock.R;

public class Sliding_TextView extends View {
	private static final int DRAW_INTERVAL  = 50;
	private static final int MSG_REDRAW    = 1;
	/**
	 * Pixels the gradient moves per tick before density scaling; at density 2 that is 10 pixels.
	 */
	private static final int STEP_LENGTH    = 5;

	private String           mText;
	private int              mTextSize;
	private int              mTextLeft;
	private int              mTextTop;
	private int[]            mGradientColors;
	private LinearGradient   mGradient;
	/**
	 * Horizontal offset of the gradient in pixels; it cycles from -100 up past 300.
	 */
	private int              mGradientIndex;
	private Paint            mPaint;
	private Matrix           mMatrix;
	// 设备像素密度值
	private float mDensity = this.getResources().getDisplayMetrics().density;
	/**
	 * With no Looper given, this Handler uses the looper of the thread that builds the view,
	 * normally the UI thread, so invalidate runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_REDRAW:
				mMatrix.setTranslate(mGradientIndex,0);
				mGradient.setLocalMatrix(mMatrix);
				Sliding_TextView.this.invalidate();
				mGradientIndex += (STEP_LENGTH * mDensity);
				// At density 1 the translations used run -100, -95, ..., 300, then start again at
				// -100.
				if (mGradientIndex > 300) {
					mGradientIndex = -100;
				}
				// Each message schedules the next, so redrawing repeats every 50 ms after the
				// constructor or an attach starts it, until the view is detached.
				mHandler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
				break;
			}
		};
	};

	public Sliding_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideView);
		mText = typeArray.getString(R.styleable.SlideView_text);
		if (mText == null)
			mText = "Slide to unlock";
		// Size and position default to 20 pixels. mTextTop is the baseline y that drawText uses.
		mTextSize = typeArray.getDimensionPixelSize(R.styleable.SlideView_textSize,20);
		mTextLeft = typeArray.getDimensionPixelSize(R.styleable.SlideView_textLeft,20);
		mTextTop = typeArray.getDimensionPixelSize(R.styleable.SlideView_textTop,20);
		typeArray.recycle();
		mGradientColors = new int[] {Color.argb(75, 120, 120, 120),
				Color.argb(75, 120, 120, 120),
				Color.argb(255, 255, 255, 255) };
		// Translucent gray up to 70 percent of a 130 dp span, then fading to opaque white; MIRROR
		// reflects the pattern beyond that span.
		mGradient = new LinearGradient(0, 0,
				130 * mDensity, 0,mGradientColors,
				new float[] { 0.2f, 0.7f, 1.0f }, Shader.TileMode.MIRROR);
		mGradientIndex = -100;

		mPaint    = new Paint();
		mMatrix   = new Matrix();
		mPaint.setTextSize(mTextSize);
		mHandler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first leaves only one pending message, so an attach after the constructor's
		// post does not run two loops.
		mHandler.removeMessages(MSG_REDRAW);
		mHandler.sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeMessages(MSG_REDRAW);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The handler changes this same shader's local matrix, so no new shader is needed for each
		// frame.
		mPaint.setShader(mGradient);
		canvas.drawText(mText, mTextLeft, mTextTop, mPaint);
	}
}
