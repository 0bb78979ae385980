/*
 * Shows the hour and minute, then on a new line the month, day and weekday, rebuilt once per
 * second while the view is attached. Attaching registers a settings observer and starts a
 * self-reposting ticker on a Handler. Detaching sets a stop flag, removes the pending tick and
 * unregisters the observer, so attach must come before detach. mFormat is shared between them: the
 * observer rewrites it and each tick reads it.
 */
package com.first.screen.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.solo.cm.go.screen.lock.R;

import java.util.Calendar;

public class MyDigitalClock extends DigitalClock {

	/**
	 * The ticker shrinks the last three characters of the formatted time, for example " PM" in
	 * "9:05 PM".
	 */
	private static final String m12 = "h:mm aa";

	private static final String m24 = "k:mm";

	Calendar mCalendar;

	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;

	/**
	 * Set on detach so that a tick already running returns without reposting itself.
	 */
	private boolean mTickerStopped = false;
	String mFormat;

	private Context mContext = null;

	public MyDigitalClock(Context context) {
		super(context);
		initClock(context);
	}

	public MyDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock(context);
	}

	private void initClock(Context context) {
		mContext = context;
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		// The format is also set again on attach, since the 24-hour setting may change while the
		// view is detached.
		mFormatChangeObserver = new FormatChangeObserver();
		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		// While attached, watches all system settings and their descendants, so a 12/24-hour
		// change resets mFormat. The next tick picks it up.
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		setFormat();
		mHandler = new Handler();

		/**
		 * requests a tick on the next hard-second boundary
		 */
		mTicker = new Runnable() {
			// Reused by every tick and cleared at the start of each run.
			StringBuilder stringbuilder = new StringBuilder();

			public void run() {
				if (mTickerStopped)
					return;
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				stringbuilder.setLength(0);
				
				String hourminite = DateFormat.format(mFormat, mCalendar).toString();
				stringbuilder.append(hourminite);
				String mongthday = "\n" + (mCalendar.get(Calendar.MONTH) + 1)
						+ mContext.getString(R.string.month)
						+ mCalendar.get(Calendar.DAY_OF_MONTH)
						+ mContext.getString(R.string.day);
				stringbuilder.append(mongthday);

				String weekday = getDayOfWeekString(mCalendar);
				stringbuilder.append(weekday);

				
				SpannableString sp = new SpannableString(stringbuilder.toString());

				// hour times minute size
				sp.setSpan(new AbsoluteSizeSpan((int) getTextSize()), 0,
						hourminite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);				
				
				// month,day size
				sp.setSpan(new AbsoluteSizeSpan((int) (getTextSize() * 0.4F)),
						hourminite.length(), stringbuilder.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// In 12-hour mode the trailing three characters, such as " PM", are also drawn at
				// 40 percent.
				if (!get24HourMode()) {
					sp.setSpan(new AbsoluteSizeSpan(
							(int) (getTextSize() * 0.4F)),
							(hourminite.length() - 3), hourminite.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				setText(sp);
				invalidate();

				// Aligns to the next whole second of uptime: with now at 12345 ms, next is 12345 +
				// (1000 - 345) = 13000.
				long now = SystemClock.uptimeMillis();
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so the text appears as soon as the view is attached.
		mTicker.run();
	}

	/**
	 * Maps DAY_OF_WEEK to a string resource, which is appended directly after the day text with no
	 * separator.
	 */
	private String getDayOfWeekString(Calendar calendar) {

		String result = null;
		switch(calendar.get(Calendar.DAY_OF_WEEK))
		{
		case Calendar.SUNDAY:
			result = mContext.getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			result = mContext.getString(R.string.monday);
			break;
		case Calendar.TUESDAY:
			result = mContext.getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			result = mContext.getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			result = mContext.getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			result = mContext.getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			result = mContext.getString(R.string.saturday);
			break;
		}
		
		return result;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		// Removing the pending tick ends the repost chain, and the stop flag covers a tick that is
		// already running.
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * Pulls 12/24 mode from system settings
	 */
	private boolean get24HourMode() {
		return android.text.format.DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	/**
	 * Reacts to any change under the system settings URI, not only the time format, and simply
	 * recomputes the format.
	 */
	private class FormatChangeObserver extends ContentObserver {

		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Only mFormat is updated; the shown text changes on the next tick, at most a second
			// later.
			setFormat();
		}

	}
}
