package com.first.screen.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public class MusicPlayController implements AudioFocusHelper.MusicFocusable, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private final static String TAG = MusicPlayController.class.getSimpleName();
	/** Media播放的状态 */
	public class State {
		// 停止状态
		public static final int Stopped = 0;
		// 准备状态
		public static final int Preparing = 1;
		// 播放状态
		public static final int Playing = 2;
		// 暂停状态
		public static final int Paused = 3;
	};
	private int mState = State.Stopped;

	/** 播放模式 */
	public class PlayMode {
		public static final int REPEAT_SINGLE = 0;
		public static final int REPEAT = 1;
		public static final int SEQUENTIAL = 2;
		public static final int SHUFFLE = 3;
	}

	private int mPlayMode = PlayMode.REPEAT;

	// volume used while ducking
	private static final float DUCK_VOLUME = 0.1f;

	private Context mContext = null;

	private AudioFocusHelper mAudioFocusHelper = null;

	private MediaPlayer mMediaPlayer = null;

	private Cursor mMusicCursor = null;

	/**
	 * Starts loading the track list in the background; until that query returns, play, pause, next
	 * and previous requests find no cursor and do nothing.
	 */
	public MusicPlayController(Context context) {
		mContext = context;
		mAudioFocusHelper = new AudioFocusHelper(context, this);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);

		init();
	}

	public void init() {
		new AudioRetrieveTask(mContext).execute();
	}

	/**
	 * Closes the old cursor only when a different one replaces it, so passing the current cursor
	 * again keeps it open.
	 */
	public void swapCursor(Cursor newCursor) {
		if (mMusicCursor != null && mMusicCursor != newCursor)
			mMusicCursor.close();

		mMusicCursor = newCursor;

		// The count check is needed because Random.nextInt(0) throws; a non-empty list starts on a
		// random row.
		if (mMusicCursor != null && mMusicCursor.getCount() > 0) {
			Random random = new Random();
			int pos = random.nextInt(mMusicCursor.getCount());
			mMusicCursor.moveToPosition(pos);
		}
	}

	public void release() {
		processStopRequest();

		if (mMusicCursor != null)
			mMusicCursor.close();
	}

	public int getPlaybackState() {
		return mState;
	}

	public Bundle getPlayingSongInfo() {
		Bundle bundle = null;

		if ((mState != State.Stopped) && (mState != State.Preparing)
				&& (mMusicCursor != null) && !mMusicCursor.isClosed()) {
			int titleColumn = mMusicCursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
			int artistColumn = mMusicCursor
					.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

			String songName = mMusicCursor.getString(titleColumn);
			String artisName = mMusicCursor.getString(artistColumn);

			bundle = new Bundle();
			bundle.putString("SongName", songName);
			bundle.putString("ArtistName", artisName);
		}

		return bundle;
	}

	/**
	 * Does nothing without a non-empty open cursor. From Paused it resumes the existing player;
	 * from any other state it prepares the cursor's current row from the start.
	 */
	public void processPlayRequest() {
		LogUtil.i(TAG, "processPlayRequest");

		if ((mMusicCursor == null) || mMusicCursor.isClosed()
				|| (mMusicCursor.getCount() == 0)) {
			return;
		}

		mAudioFocusHelper.tryToGetAudioFocus();

		if (mState == State.Paused) {
			mState = State.Playing;
			configAndStartMediaPlayer();
		} else {
			// Only briefly Playing: playSong() sets Stopped, then Preparing, and onPrepared() sets
			// Playing again.
			mState = State.Playing;
			playSong();
		}

	}

	public void processPauseRequest() {
		LogUtil.i(TAG, "processPauseRequest");

		if ((mMusicCursor == null) || mMusicCursor.isClosed()
				|| (mMusicCursor.getCount() == 0)) {
			return;
		}

		// Only pauses from Playing; pausing in any other state would have no prepared player
		// behind it.
		if (mState != State.Playing) {
			return;
		}

		// we will pause after then loss audio focus, so not give up audio focus
		// here
		mState = State.Paused;
		mMediaPlayer.pause();

		mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));

	}

	public void processPreviousRequest() {
		LogUtil.i(TAG, "processPreviousRequest");

		// Ignored while preparing so the cursor stays on the row being prepared, because
		// onPrepared() reads title and artist from the cursor's current row.
		if (mState == State.Preparing) {
			return;
		}

		if ((mMusicCursor == null) || mMusicCursor.isClosed()
				|| (mMusicCursor.getCount() == 0)) {
			return;
		}

		// Only REPEAT moves the cursor, wrapping from the first row to the last; every other mode,
		// SHUFFLE included, replays the current row.
		switch (mPlayMode) {
		case PlayMode.SEQUENTIAL:
			break;

		case PlayMode.REPEAT:
			if (!mMusicCursor.moveToPrevious()) {
				mMusicCursor.moveToLast();
			}
			break;

		case PlayMode.REPEAT_SINGLE:
		default:
			break;
		}

		// A paused track is not resumed: the new current row is prepared from its start.
		mState = State.Stopped;
		processPlayRequest();
	}

	public void processNextRequest() {
		LogUtil.i(TAG, "processNextRequest");

		if (mState == State.Preparing) {
			return;
		}

		if ((mMusicCursor == null) || mMusicCursor.isClosed()
				|| (mMusicCursor.getCount() == 0)) {
			return;
		}

		switch (mPlayMode) {
		case PlayMode.SEQUENTIAL:
			break;

		// Wraps from the last row back to the first, so with 3 rows the order is 0, 1, 2, 0.
		case PlayMode.REPEAT:
			if (!mMusicCursor.moveToNext()) {
				mMusicCursor.moveToFirst();
			}
			break;

		case PlayMode.REPEAT_SINGLE:
		default:
			break;
		}

		// A paused track is not resumed: the new current row is prepared from its start.
		mState = State.Stopped;
		processPlayRequest();

	}

	public void processStopRequest() {
		processStopRequest(false);
	}

	// force 是否判断状态无论状态，都释放，取消焦点
	public void processStopRequest(boolean force) {
		LogUtil.i(TAG, "processStopRequest");

		// Without force, Stopped is left alone; the error and empty-cursor paths force it so the
		// player and audio focus are still released.
		if (mState == State.Playing || mState == State.Paused || mState == State.Preparing || force) {
			mState = State.Stopped;

			// let go of all resources...
			relaxResources();
			mAudioFocusHelper.giveUpAudioFocus();

			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_STOP));
		}

	}

	private void playSong() {
		LogUtil.i(TAG, "playSong");

		// Set before anything can throw, so a failure in setDataSource() never leaves the state at
		// Playing.
		mState = State.Stopped;

		try {
			if ((mMusicCursor == null) || mMusicCursor.isClosed()
					|| (mMusicCursor.getCount() == 0)) {
				// play end
				LogUtil.i(TAG, "\u951f\u65a4\u62f7\u6548\u951f\u65a4\u62f7\u6e90cursor"); //$NON-NLS-1$
				processStopRequest(true);
				return;
			}

			createMediaPlayerIfNeeded();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			int idColumn = mMusicCursor
					.getColumnIndex(MediaStore.Audio.AudioColumns._ID);

			mMediaPlayer.setDataSource(mContext, ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mMusicCursor.getLong(idColumn)));

			mState = State.Preparing;
			mMediaPlayer.prepareAsync();

		} catch (Exception ex) {
			LogUtil.e("MusicService", "IOException playing next song: "
					+ ex.getMessage());
			ex.printStackTrace();
			processStopRequest(true);
		}
	}

	/**
	 * Resets and releases the MediaPlayer, if it's available.
	 */
	private void relaxResources() {
		// stop and release the Media Player, if it's available
		if (mMediaPlayer != null) {
			// Nulling the field makes createMediaPlayerIfNeeded() build and register a fresh
			// player next time.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void createMediaPlayerIfNeeded() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			// Make sure the media player will acquire a wake-lock while
			// playing. If we don't do that, the CPU might go to
			// sleep while the song is playing, causing playback to stop.
			//
			// Remember that to use this, we have to declare the
			// android.permission.WAKE_LOCK
			// permission in AndroidManifest.xml.
			mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's ready preparing,
			// and when it's done playing:
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
		} else {
			// reset() puts a reused player back into the idle state, which setDataSource()
			// requires.
			mMediaPlayer.reset();
		}
	}

	/**
	 * Configures MediaPlayer according to Audio Focus settings. Can be called
	 * multiple times to configure during the various focus gain/loss states.
	 */
	private void configAndStartMediaPlayer() {
		// Needs a non-null player. mState is not changed here, so losing focus keeps Playing and a
		// later focus gain resumes.
		if (mAudioFocusHelper.getAudioFocus() == 0) {
			// If we don't have audio focus and can't duck, we have to pause,
			// even if mState is State.Playing. But we stay in the Playing state
			// so that
			// we know we have to resume playback once we get the focus back.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();

				mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PAUSE));
			}
			return;
		} else if (mAudioFocusHelper.getAudioFocus() == 1) {
			mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be
			// relatively quiet
		} else
			mMediaPlayer.setVolume(1.0f, 1.0f); // we can be loud

		if (!mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();

			mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
		}
	}

	// /////// Implement the MusicFocusable interface.....

	/**
	 * Signals that audio focus was gained.
	 */
	@Override
	public final void onGainedAudioFocus() {
		LogUtil.i(TAG, "gained audio focus."); //$NON-NLS-1$

		if (mState == State.Playing) {
			configAndStartMediaPlayer();
		}
	}

	/**
	 * Signals that audio focus was lost.
	 */
	@Override
	public final void onLostAudioFocus() {
		LogUtil.i(TAG, "lost audio focus."); //$NON-NLS-1$
		// Acts only on a playing player; the helper's current focus value then decides between
		// pausing and ducking.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			configAndStartMediaPlayer();
		}
	}

	// / ////// Implement the MediaPlayer notifier interface...

	/**
	 * Called when media player is done preparing.
	 */
	@Override
	public final void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing
		// if we have
		// audio focus.
		mState = State.Playing;
		configAndStartMediaPlayer();

		// The prepared track is the cursor's current row; listeners get it under the same
		// "SongName" and "ArtistName" keys that getPlayingSongInfo() uses.
		int titleColumn = mMusicCursor
				.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
		int artistColumn = mMusicCursor
				.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);

		// 准备好了，进行歌名更新
		String songName = mMusicCursor.getString(titleColumn);
		String artisName = mMusicCursor.getString(artistColumn);

		Intent intent = new Intent(ACTION_PLAY_NEW_SONG);
		intent.putExtra("SongName", songName);
		intent.putExtra("ArtistName", artisName);
		mLocalBroadcastManager.sendBroadcast(intent);

		mLocalBroadcastManager.sendBroadcast(new Intent(ACTION_PLAY));
	}

	/**
	 * Called when media player is done playing current song.
	 */
	@Override
	public final void onCompletion(MediaPlayer player) {
		// The media player finished playing the current song, so we go ahead
		// and start the next.
		processNextRequest();
	}

	/**
	 * Called when media player reports an error.
	 */
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		// Log the error, then stop playback.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			LogUtil.e(TAG,
					"Error: MEDIA_ERROR_SERVER_DIED, extra=" + String.valueOf(extra)); //$NON-NLS-1$
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			LogUtil.e(TAG,
					"Error: MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, extra=" + String.valueOf(extra)); //$NON-NLS-1$
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			LogUtil.e(TAG,
					"Error: MEDIA_ERROR_UNKNOWN, extra=" + String.valueOf(extra)); //$NON-NLS-1$
			break;
		case -38:
			LogUtil.e(
					TAG,
					"Error: what" + what + ", extra=" + extra + ",see at http://blog.example/media-error-notes.html"); //$NON-NLS-1$
			break;
		default:
			LogUtil.e(TAG, "Error: what" + what + ", extra=" + extra); //$NON-NLS-1$
			break;
		}

		// 如果有错误，停止，释放，取消焦点
		processStopRequest(true);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion().
		return true;
	}

	private LocalBroadcastManager mLocalBroadcastManager = null;
	/**
	 * Prefixed with the class name so the actions are unique to this controller; they go only
	 * through the in-process LocalBroadcastManager.
	 */
	public static final String ACTION_PLAY_NEW_SONG = MusicPlayController.class
			.getName() + ".ACTION_PLAY_NEW_SONG";

	public static final String ACTION_PLAY = MusicPlayController.class.getName()
			+ ".ACTION_PLAY";

	public static final String ACTION_PAUSE = MusicPlayController.class
			.getName() + ".ACTION_PAUSE";

	public static final String ACTION_STOP = MusicPlayController.class
			.getName() + ".ACTION_STOP";

	private class AudioRetrieveTask extends AsyncTask<Void, Void, Cursor> {

		/**
		 * Keeps only tracks larger than 1,048,576 bytes and longer than 60,000 ms.
		 */
		private static final int FILTER_SIZE = 1 * 1024 * 1024;// 1M
		private static final int FILTER_DURATION = 1 * 60 * 1000;// 1分钟

		private Context mContext = null;

		public AudioRetrieveTask(Context context) {

			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Cursor doInBackground(Void... params) {
			String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST, };

			// " 1=1 " lets every condition start with " and ", which gives " 1=1  and _size >
			// 1048576 and duration > 60000".
			StringBuffer sb = new StringBuffer(" 1=1 ");
			String filter = sb.append(" and " + MediaStore.MediaColumns.SIZE
					+ " > " + FILTER_SIZE)
					.append(" and "
							+ MediaStore.Audio.AudioColumns.DURATION + " > "
							+ FILTER_DURATION).toString();
			
			Cursor cursor = mContext.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					filter, null,
					MediaStore.Audio.Media.TITLE_KEY);
			return cursor;

		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// Runs on the main thread; a null result from the query is accepted and leaves the
			// controller with no tracks.
			swapCursor(result);

		}

	}
}
