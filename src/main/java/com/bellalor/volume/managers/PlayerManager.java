package com.bellalor.volume.managers;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bellalor.volume.constants.Constants;
import com.bellalor.volume.interfaces.PlayerListener;
import com.bellalor.volume.objects.Album;
import com.bellalor.volume.services.StreamingAudioService;
import com.bellalor.wil.VolumeApplication;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Singleton that plays an album's song previews through StreamingAudioService and reports to one
 * PlayerListener at a time. isPlaying() stays true while paused; getAlbum() is non-null whenever
 * isPlaying(). Times are in milliseconds.
 */
public class PlayerManager {

	private static PlayerManager _instance = null;

	private Album _album;
	private int _playingIndex = -1;
	private boolean _isPlaying = false;
	private boolean _isPaused = false;
	private long _duration;
	private long _elapsed;
	private PlayerListener _listener;
	// Tells the current song's service messages from those still on their way about an earlier one.
	private int _token = 0;

	private final Messenger _messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == _token) {
				onServiceMessage(msg);
			}
		}
	});

	private PlayerManager() {}

	public static PlayerManager getInstance() {
		if (_instance == null) {
			_instance = new PlayerManager();
		}
		return _instance;
	}

	public Album getAlbum() {
		return _album;
	}

	public int getPlayingIndex() {
		return _playingIndex;
	}

	public boolean isPlaying() {
		return _isPlaying;
	}

	public boolean isPaused() {
		return _isPaused;
	}

	/**
	 * 0 until the service knows the song's length.
	 */
	public long getDuration() {
		return _duration;
	}

	public long getElapsed() {
		return _elapsed;
	}

	public PlayerListener getPlayerListener() {
		return _listener;
	}

	public void setPlayerListener(PlayerListener listener) {
		_listener = listener;
	}

	public void startPlayback(Album album, int index) {
		_album = album;
		_playingIndex = index;
		_isPlaying = true;
		_isPaused = false;
		_duration = 0;
		_elapsed = 0;

		Intent intent = getServiceIntent(StreamingAudioService.ACTION_PLAY);
		intent.putExtra(Constants.BUNDLE_TAG_URL, album.getSongsArrayList().get(index).getPreviewUrl());
		intent.putExtra(Constants.BUNDLE_TAG_MESSENGER, _messenger);
		intent.putExtra(Constants.BUNDLE_TAG_ID, ++_token);
		VolumeApplication.APPLICATION.startService(intent);
	}

	public void pausePlayback() {
		if (_isPlaying && !_isPaused) {
			_isPaused = true;
			VolumeApplication.APPLICATION.startService(getServiceIntent(StreamingAudioService.ACTION_PAUSE));
			if (_listener != null) _listener.onPlaybackPaused(_playingIndex);
		}
	}

	public void resumePlayback() {
		if (_isPlaying && _isPaused) {
			_isPaused = false;
			VolumeApplication.APPLICATION.startService(getServiceIntent(StreamingAudioService.ACTION_RESUME));
			if (_listener != null) _listener.onPlaybackResumed(_playingIndex);
		}
	}

	/**
	 * userInitiated is false when a song ran to its end and the next one follows by itself. After
	 * the album's last song playback stops.
	 */
	public void playNext(boolean userInitiated) {
		if (!_isPlaying) {
			return;
		}
		int next = _playingIndex + 1;
		if (next >= _album.getSongsArrayList().size()) {
			stopPlayback();
			return;
		}
		if (!userInitiated) {
			EasyTracker.getInstance(VolumeApplication.APPLICATION).send(MapBuilder.createEvent("player_event", "continuous_play_next", _album.getSongsArrayList().get(next).getTitle(), null).build());
		}
		skipTo(next);
	}

	/**
	 * The first song plays again from its start.
	 */
	public void playPrevious() {
		if (_isPlaying) {
			skipTo(Math.max(_playingIndex - 1, 0));
		}
	}

	/**
	 * Next and previous keep a pause: the screens leave their play/pause buttons as they are.
	 */
	private void skipTo(int index) {
		boolean paused = _isPaused;
		startPlayback(_album, index);
		if (paused) pausePlayback();
	}

	public void stopPlayback() {
		_token++;
		_album = null;
		_playingIndex = -1;
		_isPlaying = false;
		_isPaused = false;
		_duration = 0;
		_elapsed = 0;
		VolumeApplication.APPLICATION.stopService(new Intent(VolumeApplication.APPLICATION, StreamingAudioService.class));
		if (_listener != null) _listener.onPlaybackStopped();
	}

	private Intent getServiceIntent(String action) {
		Intent intent = new Intent(VolumeApplication.APPLICATION, StreamingAudioService.class);
		intent.setAction(action);
		return intent;
	}

	private void onServiceMessage(Message msg) {
		switch (msg.what) {
		case StreamingAudioService.MSG_STARTED:
			_duration = msg.getData().getInt(Constants.BUNDLE_TAG_DURATION);
			if (_listener != null) _listener.onPlaybackStarted(_playingIndex, _duration);
			break;
		case StreamingAudioService.MSG_ELAPSED:
			_elapsed = msg.getData().getInt(Constants.BUNDLE_TAG_ELAPSED);
			if (_listener != null) _listener.onPlaybackElapsed(_elapsed);
			break;
		case StreamingAudioService.MSG_COMPLETED:
			_elapsed = _duration;
			if (_listener != null) _listener.onPlaybackCompleted(_playingIndex);
			playNext(false);
			break;
		case StreamingAudioService.MSG_ERROR:
			if (_listener != null) _listener.onPlaybackError(_playingIndex);
			stopPlayback();
			break;
		}
	}
}
