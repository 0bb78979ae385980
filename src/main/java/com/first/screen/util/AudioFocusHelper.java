package com.first.screen.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the music stream's audio focus for a MusicFocusable and passes focus changes on to it.
 * getAudioFocus gives 0 without focus (may not duck), 1 without focus (may duck), 2 focused.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private static final String TAG = AudioFocusHelper.class.getSimpleName();

	private static final int NO_FOCUS_NO_DUCK = 0;
	private static final int NO_FOCUS_CAN_DUCK = 1;
	private static final int FOCUSED = 2;

	/**
	 * Told when focus is gained, and when it is lost or may only be kept ducked.
	 */
	public interface MusicFocusable {
		void onGainedAudioFocus();

		void onLostAudioFocus();
	}

	private AudioManager mAudioManager = null;
	private MusicFocusable mFocusable = null;
	private int mAudioFocus = NO_FOCUS_NO_DUCK;

	public AudioFocusHelper(Context context, MusicFocusable focusable) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	public boolean tryToGetAudioFocus() {
		if (mAudioFocus != FOCUSED && mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioFocus = FOCUSED;
		}
		return mAudioFocus == FOCUSED;
	}

	public boolean giveUpAudioFocus() {
		if (mAudioFocus == FOCUSED
				&& mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mAudioFocus = NO_FOCUS_NO_DUCK;
		}
		return mAudioFocus != FOCUSED;
	}

	public int getAudioFocus() {
		return mAudioFocus;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtil.d(TAG, "onAudioFocusChange " + focusChange);
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mAudioFocus = FOCUSED;
			mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mAudioFocus = NO_FOCUS_CAN_DUCK;
			mFocusable.onLostAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mAudioFocus = NO_FOCUS_NO_DUCK;
			mFocusable.onLostAudioFocus();
			break;
		}
	}
}
