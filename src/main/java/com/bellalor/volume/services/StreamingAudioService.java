/*
 * Plays one remote preview with a MediaPlayer driven by started intents. PLAY releases any earlier
 * player, records the reply Messenger and token, and prepares the url asynchronously; PAUSE and
 * RESUME switch a paused flag and the player. Once prepared, the service reports the duration,
 * then polls the position every half second on its Handler until completion, an error or release.
 * Every message carries the current token in arg1.
 */
package com.bellalor.volume.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.bellalor.volume.constants.Constants;

/**
 * Streams one song preview at a time with a MediaPlayer. Commands arrive as started intents; the
 * PLAY intent carries the url, a token and the Messenger that hears back. Every message sent holds
 * that token in arg1, so the receiver can drop messages about an earlier song.
 */
public class StreamingAudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String TAG = "StreamingAudioService";

	public static final String ACTION_PLAY = "com.bellalor.volume.services.PLAY";
	public static final String ACTION_PAUSE = "com.bellalor.volume.services.PAUSE";
	public static final String ACTION_RESUME = "com.bellalor.volume.services.RESUME";

	public static final int MSG_STARTED = 0;
	public static final int MSG_ELAPSED = 1;
	public static final int MSG_COMPLETED = 2;
	public static final int MSG_ERROR = 3;

	/**
	 * Milliseconds between elapsed messages, used as the postDelayed delay.
	 */
	private static final int ELAPSED_INTERVAL = 500;

	private MediaPlayer _mediaPlayer;
	private Messenger _messenger;
	/**
	 * From the latest PLAY intent, defaulting to 0 when the extra is missing.
	 */
	private int _token;
	/**
	 * Set in onPrepared and cleared by release, so RESUME never calls start on a player that is
	 * still preparing.
	 */
	private boolean _prepared;
	private boolean _paused;
	private final Handler _handler = new Handler();

	private final Runnable _elapsedRunnable = new Runnable() {
		@Override
		public void run() {
			if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
				send(MSG_ELAPSED, Constants.BUNDLE_TAG_ELAPSED, _mediaPlayer.getCurrentPosition());
			}
			// Reposts itself even while paused, sending nothing then; only removeCallbacks in
			// onCompletion or release ends the loop.
			_handler.postDelayed(this, ELAPSED_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: clients use started intents, and replies go through the Messenger.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action changes no state.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// Releasing first stops the old player and its polling before the new token replaces
			// the old one.
			release();
			_messenger = intent.getParcelableExtra(Constants.BUNDLE_TAG_MESSENGER);
			_token = intent.getIntExtra(Constants.BUNDLE_TAG_ID, 0);
			_paused = false;
			_mediaPlayer = new MediaPlayer();
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			_mediaPlayer.setOnPreparedListener(this);
			_mediaPlayer.setOnCompletionListener(this);
			_mediaPlayer.setOnErrorListener(this);
			try {
				_mediaPlayer.setDataSource(intent.getStringExtra(Constants.BUNDLE_TAG_URL));
				_mediaPlayer.prepareAsync();
			} catch (Exception e) {
				// A missing or unusable preview url.
				Log.e(TAG, "cannot stream the preview", e);
				// onError releases the new player and sends MSG_ERROR with the new token.
				onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// A pause before the player is prepared keeps it from starting.
			_paused = true;
			if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
				_mediaPlayer.pause();
			}
		} else if (ACTION_RESUME.equals(action)) {
			_paused = false;
			if (_mediaPlayer != null && _prepared) {
				_mediaPlayer.start();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		_prepared = true;
		if (!_paused) {
			mp.start();
		}
		// A stream of unknown length reports -1, sent on as 0.
		send(MSG_STARTED, Constants.BUNDLE_TAG_DURATION, Math.max(mp.getDuration(), 0));
		// Polling starts even when paused; the runnable sends only while the player is playing.
		_handler.post(_elapsedRunnable);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is kept after completion until the next PLAY or onDestroy.
		_handler.removeCallbacks(_elapsedRunnable);
		send(MSG_COMPLETED, null, 0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		send(MSG_ERROR, null, 0);
		// Handled here, so no completion follows.
		return true;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		_handler.removeCallbacks(_elapsedRunnable);
		_prepared = false;
		if (_mediaPlayer != null) {
			_mediaPlayer.release();
			_mediaPlayer = null;
		}
	}

	private void send(int what, String key, int value) {
		// When the PLAY intent carried no Messenger, every message is dropped.
		if (_messenger == null) {
			return;
		}
		// The type goes in what and the token in arg1; a value, such as the duration, travels only
		// in the bundle under key.
		Message message = Message.obtain(null, what, _token, 0);
		if (key != null) {
			Bundle data = new Bundle();
			data.putInt(key, value);
			message.setData(data);
		}
		try {
			_messenger.send(message);
		} catch (RemoteException e) {
			Log.e(TAG, "player manager unreachable", e);
		}
	}
}
