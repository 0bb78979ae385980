package com.first.screen.mythemeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.first.screen.util.LogUtil;

/**
 * The slide-to-unlock bar: the listener's track, hint text and slider. Dragging the slider to the
 * end of the track, or flinging it faster than the listener's effective velocity, vibrates, plays
 * the listener's sound and calls onDone; any other release puts the slider back. Positions from
 * the listener are in dp, the text size in sp (0 for the default), the velocity in px/s.
 */
public class SlideView extends View {

	private static final String TAG = SlideView.class.getSimpleName();

	/**
	 * Supplies what the bar shows and does when a slide completes.
	 */
	public interface SlideListener {

		/** Called when a slide completes, after the vibration and sound. */
		void onDone();

		Bitmap setSlideBitmap();

		/** The track drawn behind the slider, stretched over the view. */
		Bitmap setArrowBK();

		/** Fling speed in px/s above which a release completes the slide. */
		int setEffectiveVelocity();

		String setText();

		int setSliderLeft();

		int setSliderTop();

		int setTextSize();

		int setTextLeft();

		int setTextTop();

		/** Vibration in ms when a slide completes; 0 for none. */
		int setVabratorTime();

		/** Raw sound resource played when a slide completes; 0 for none. */
		int setMusicId();
	}

	private SlideListener mListener;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect mTrackRect = new Rect();
	private float mDensity;
	private VelocityTracker mVelocityTracker;
	/** The slider's distance from its start, and the touch x minus it. */
	private float mOffset, mDownX;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setShadowLayer(2 * mDensity, 0, 0, Color.BLACK);
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
		int size = listener.setTextSize();
		mTextPaint.setTextSize((size > 0 ? size : 18) * getResources().getDisplayMetrics().scaledDensity);
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	private float dp(int value) {
		return value * mDensity;
	}

	private static boolean usable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	private float maxOffset(Bitmap slider) {
		return Math.max(0, getWidth() - dp(mListener.setSliderLeft()) - slider.getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0, height = 0;
		if (mListener != null) {
			Bitmap track = mListener.setArrowBK();
			Bitmap slider = mListener.setSlideBitmap();
			if (usable(track)) {
				width = track.getWidth();
				height = track.getHeight();
			}
			if (usable(slider)) {
				height = Math.max(height, (int) dp(mListener.setSliderTop()) + slider.getHeight());
			}
			height = Math.max(height, (int) (dp(mListener.setTextTop()) + mTextPaint.descent() - mTextPaint.ascent()));
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mListener == null) {
			return;
		}
		Bitmap track = mListener.setArrowBK();
		if (usable(track)) {
			mTrackRect.set(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(track, null, mTrackRect, null);
		}
		String text = mListener.setText();
		if (text != null) {
			canvas.drawText(text, dp(mListener.setTextLeft()), dp(mListener.setTextTop()) - mTextPaint.ascent(), mTextPaint);
		}
		Bitmap slider = mListener.setSlideBitmap();
		if (usable(slider)) {
			canvas.drawBitmap(slider, dp(mListener.setSliderLeft()) + mOffset, dp(mListener.setSliderTop()), null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Bitmap slider = mListener == null ? null : mListener.setSlideBitmap();
		if (!usable(slider)) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float left = dp(mListener.setSliderLeft()) + mOffset;
			// Only a touch on the slider starts a slide.
			if (event.getX() < left || event.getX() > left + slider.getWidth()) {
				return false;
			}
			mDownX = event.getX() - mOffset;
			// Keeps the pager around the bar from taking the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			mVelocityTracker = VelocityTracker.obtain();
			mVelocityTracker.addMovement(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(event);
			mOffset = Math.max(0, Math.min(maxOffset(slider), event.getX() - mDownX));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.addMovement(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mOffset = Math.max(0, Math.min(maxOffset(slider), event.getX() - mDownX));
			boolean done = mOffset >= maxOffset(slider) || velocity > mListener.setEffectiveVelocity();
			LogUtil.d(TAG, "release at " + mOffset + ", velocity " + velocity + ", done " + done);
			mOffset = 0;
			invalidate();
			if (done) {
				done();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mOffset = 0;
			invalidate();
			return true;
		}
		return true;
	}

	private void done() {
		int time = mListener.setVabratorTime();
		if (time > 0) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
		}
		int musicId = mListener.setMusicId();
		if (musicId != 0) {
			// create returns a prepared player, or null when the sound cannot be played.
			MediaPlayer player = MediaPlayer.create(getContext(), musicId);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
		mListener.onDone();
	}
}
