/*
 * Lists the songs of one album, taken from the host activity's intent, and drives a player panel
 * in the list header that mirrors the shared PlayerManager. Taps on a row's play/pause button go
 * through handlePlayPause. The header's previous, play/pause, stop and next buttons go through
 * onClick, which calls handlePlayPause or the manager directly. The fragment registers itself as
 * the manager's PlayerListener, so the onPlayback callbacks push titles, progress and state back
 * into the header, the pinned progress bar and the adapter. The album must be decoded in onAttach
 * before onViewCreated builds the views, and the play/pause and header taps also send Google
 * Analytics events.
 */
package com.bellalor.volume.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellalor.volume.activities.AlbumDetailsActivity;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.adapters.SongsAdapter;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.interfaces.PlayerListener;
import com.bellalor.volume.interfaces.ViewClickListener;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Album;
import com.bellalor.volume.objects.Song;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.volume.widgets.PinnedPlayerProgressListView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SongsFragment extends BaseFragment implements View.OnClickListener, ViewClickListener, PlayerListener {

	public static final String TAG = "SongsFragment";
	
	/**
	 * Length in milliseconds of the fade run by showPlayer and hidePlayer.
	 */
	private static final int PLAYER_ANIMATION_DURATION = 450;
	
	/**
	 * Set in onAttach; every later step reads its id, name, cover or song list from it.
	 */
	private Album _album;
	private RelativeLayout _headerLayout;
	/**
	 * Player panel inside the list header; showPlayer and hidePlayer test its visibility to skip a
	 * fade that is already in the wanted state.
	 */
	private RelativeLayout _playerLayout;
	private PinnedPlayerProgressListView _songsListView;
	
	private SongsAdapter _adapter;
	
	private TextView _songTitleTextView;
	private TextView _albumTitleTextView;

	private TextView _elapsedTextView;
	private TextView _durationTextView;
	
	private ProgressBar _songProgressBar;
	/**
	 * Second progress bar, laid over the list in its parent FrameLayout and handed to the list as
	 * the pinned bar; every progress update writes to it and to _songProgressBar alike.
	 */
	private ProgressBar _pinnedProgressBar;
	
	private ImageView _prevButton;
	private ImageView _playPauseButton;
	private ImageView _stopButton;
	private ImageView _nextButton;
	
	private PlayerManager _playerManager;
	
	private SkinManager _skinManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//get album object from intent
		Intent intent = activity.getIntent();
		// The album arrives as a byte array under the "album" extra and is turned back into an
		// Album by Utilities.byteArrayToObject; if that throws, the exception is dropped and
		// _album keeps its previous value.
		byte[] b = intent.getByteArrayExtra("album");
		try {
			_album = (Album)Utilities.byteArrayToObject(b);
		} catch (Exception e) { }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_songs, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		_playerManager = PlayerManager.getInstance();
		_skinManager = SkinManager.getInstance();

		// change playbutton color
		int color = _skinManager.getTitleBarColour();
		// The play and pause drawables take the title bar colour, but when that equals the
		// background colour the primary font colour is used so the icons stay visible; a white
		// title bar on a white background gives font-coloured icons.
		if (color == _skinManager.getBackgroundColor())
			color = _skinManager.getPrimaryFontColor();
		_skinManager.setColorFilter(getResources().getDrawable(R.drawable.play_button), color);
		_skinManager.setColorFilter(getResources().getDrawable(R.drawable.pause_button), color);

		// Both branches build the same views, since initTabletViews only calls initPhoneViews.
		if (getApplication().isPhone())
			initPhoneViews(view);
		else
			initTabletViews(view);
		
        // GoogleAnalytics
		Tracker g = GoogleAnalytics.getInstance(getActivity()).getTracker(getResources().getString(R.string.ga_trackingId));
		// A manual screen-view hit: "&t" sets the hit type to appview and "&cd" the screen name,
		// here "Music - " followed by the album name.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("&t", "appview");
		params.put("&cd", "Music - " + _album.getName());
		g.send(params);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Takes the player callbacks only when nothing is loaded or the loaded album has this
		// album's id, so this screen does not take updates meant for another album that is
		// playing.
		Album playerAlbum = _playerManager.getAlbum();
		if (playerAlbum == null || playerAlbum.getId().equals(_album.getId()))
			_playerManager.setPlayerListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A closed screen hears no more of the playback.
		if (_playerManager != null && equals(_playerManager.getPlayerListener()))
			_playerManager.setPlayerListener(null);
	}
	
	private void initPhoneViews(View view) {
		_songsListView = (PinnedPlayerProgressListView)view.findViewById(R.id.songs_listview);
		_songsListView.setBackgroundColor(_skinManager.getBackgroundColor());
		_songsListView.setCacheColorHint(_skinManager.getBackgroundColor());
		
		// The adapter shows the album's songs and reports taps on row buttons back through
		// onViewClick.
		_adapter = new SongsAdapter(_songsListView.getContext(), _album.getSongsArrayList());
		_adapter.setButtonColor(_skinManager.getTitleBarColour());
		_adapter.addViewClickListener(this);

		// Must run before setAdapter because the header is attached with addHeaderView, and it
		// also creates the player views used just below.
		initListHeader();
		
		_songsListView.setAdapter(_adapter);

		// now update UI based on playback
		if (_playerManager.isPlaying()) {
			if (_playerManager.getAlbum().getId().equals(_album.getId())) {
				// player header 
				_playerLayout.setVisibility(View.VISIBLE);
				_playerManager.setPlayerListener(this);
				
				_albumTitleTextView.setText(_album.getName());
				_songTitleTextView.setText(_album.getSongsArrayList().get(_playerManager.getPlayingIndex()).getTitle());
				
				if (_playerManager.isPaused()) {
					_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
					_adapter.setPlayingPaused(true);
				} else { 
					_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
					_adapter.setPlayingPaused(false);
				}
					
				// values
				int duration = (int)_playerManager.getDuration();
				int elapsed = (int)_playerManager.getElapsed();
				
				_adapter.setPlayingPosition(_playerManager.getPlayingIndex());
				
				_songProgressBar.setMax(duration);
				_songProgressBar.setProgress(elapsed);
				_pinnedProgressBar.setMax(duration);
				_pinnedProgressBar.setProgress(elapsed);
				
				_durationTextView.setText(getElapsedTimeString(duration));
				_elapsedTextView.setText(getElapsedTimeString(elapsed));				
			} else {
				resetPlayerUi();
			}
		}
	}

	private void initListHeader() {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so it gets the list's layout params
		// and is added later as a header view.
		_headerLayout = (RelativeLayout)inflater.inflate(R.layout.header_album_player, _songsListView, false);
				
		// setup album cover
		RequestQueue queue = VolumeApplication.getRequestQueue();
		ImageLoader loader = new ImageLoader(queue, BitmapCache.getInstance(inflater.getContext()));
		FixedARNetworkImageView coverImageView = (FixedARNetworkImageView)_headerLayout.findViewById(R.id.header_album_cover);
		coverImageView.setImageUrl(_album.getAlbumCover(), loader);
		
		// setup player
		_playerLayout = (RelativeLayout)_headerLayout.findViewById(R.id.header_album_player_layout);
		
		_songTitleTextView = (TextView)_headerLayout.findViewById(R.id.header_album_song_title);
		_albumTitleTextView = (TextView)_headerLayout.findViewById(R.id.header_album_album_title);
		_prevButton = (ImageView)_headerLayout.findViewById(R.id.header_album_previous_button);
		// Each header button background is tinted with the player button background colour through
		// SRC_ATOP, which keeps the shape's alpha and replaces its colour.
		_prevButton.getBackground().setColorFilter(getResources().getColor(R.color.player_button_background_color), PorterDuff.Mode.SRC_ATOP);
		_playPauseButton = (ImageView)_headerLayout.findViewById(R.id.header_album_play_pause_button);
		_playPauseButton.getBackground().setColorFilter(getResources().getColor(R.color.player_button_background_color), PorterDuff.Mode.SRC_ATOP);
		_stopButton = (ImageView)_headerLayout.findViewById(R.id.header_album_stop_button);
		_stopButton.getBackground().setColorFilter(getResources().getColor(R.color.player_button_background_color), PorterDuff.Mode.SRC_ATOP);
		_nextButton = (ImageView)_headerLayout.findViewById(R.id.header_album_next_button);
		_nextButton.getBackground().setColorFilter(getResources().getColor(R.color.player_button_background_color), PorterDuff.Mode.SRC_ATOP);
		
		_elapsedTextView = (TextView)_headerLayout.findViewById(R.id.header_album_elapsed);
		_durationTextView = (TextView)_headerLayout.findViewById(R.id.header_album_duration);
		_songProgressBar = (ProgressBar)_headerLayout.findViewById(R.id.header_album_progressbar);
				
		// change progress bar color
		_songProgressBar.setBackgroundColor(_skinManager.getTitleBarColour());
		LayerDrawable progressDrawable = (LayerDrawable)_songProgressBar.getProgressDrawable();
		// LightingColorFilter multiplies each channel by black, which zeroes it, then adds the
		// title bar text colour, so every layer of the progress drawable shows flat in that colour
		// over the title-bar-coloured background.
		progressDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, _skinManager.getTitleBarTextColour()));
		_songProgressBar.setProgressDrawable(progressDrawable);
				
		// setup pinned progressbar
		LayoutInflater listInflater = (LayoutInflater)_songsListView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The pinned bar is full width and player_progressbar_height tall, and gets the same
		// colouring as the header bar.
		_pinnedProgressBar = (ProgressBar)listInflater.inflate(R.layout.header_player_progressbar, _songsListView, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.player_progressbar_height));
		_pinnedProgressBar.setLayoutParams(params);
		_pinnedProgressBar.setBackgroundColor(_skinManager.getTitleBarColour());
		LayerDrawable pinnedDrawable = (LayerDrawable)_pinnedProgressBar.getProgressDrawable();
		pinnedDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, _skinManager.getTitleBarTextColour()));
		_pinnedProgressBar.setProgressDrawable(pinnedDrawable);
		
		// setup click listener on buttons;
		_prevButton.setOnClickListener(this);
		_playPauseButton.setOnClickListener(this);
		_stopButton.setOnClickListener(this);
		_nextButton.setOnClickListener(this);
		
		// The list receives both bars to manage the pinned one, and the pinned bar is added to the
		// list's parent, which must be a FrameLayout for the cast to succeed.
		_songsListView.addHeaderView(_headerLayout);
		_songsListView.setProgressBar(_songProgressBar);
		_songsListView.setPinnedProgressBar(_pinnedProgressBar);
		((FrameLayout)_songsListView.getParent()).addView(_pinnedProgressBar);
	}
	
	private void initTabletViews(View view) {
		initPhoneViews(view);
	}
	
	public Album getAlbum() {
		return _album;
	}
	
	/**
	 * Zeroes the counters, then fades the panel out; fillAfter holds it transparent, and it is
	 * marked INVISIBLE only when the fade ends.
	 */
	private void hidePlayer() {
		if (_playerLayout.getVisibility() == View.INVISIBLE) 
			return;
		
		resetPlayerUi();
		
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(PLAYER_ANIMATION_DURATION);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_playerLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		_playerLayout.setAnimation(animation);
	}
	
	/**
	 * Mirror of hidePlayer: zeroes the counters, fades the panel in and marks it VISIBLE when the
	 * fade ends.
	 */
	private void showPlayer() {
		if (_playerLayout.getVisibility() == View.VISIBLE)
			return;

		resetPlayerUi();
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(PLAYER_ANIMATION_DURATION);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_playerLayout.setVisibility(View.VISIBLE);
			}
		});
		
		_playerLayout.setAnimation(animation);
	}
	
	/**
	 * Row buttons from the adapter: play/pause passes the row position to handlePlayPause, and
	 * purchase opens BrowserActivity on the song's purchase URL without sending an event.
	 */
	@Override
	public void onViewClick(int button, int position) {
		if (button == R.id.songs_play_pause_button) {
			// GoogleAnalytics: the button's state is read before the tap toggles it.
			String name = (_playerManager.isPlaying() && !_playerManager.isPaused() && _adapter.getPlayingPosition() == _playerManager.getPlayingIndex()) ? "pause_button" : "play_button";
			handlePlayPause(position);
			
			EasyTracker tracker = EasyTracker.getInstance(getActivity());
			// Read after handlePlayPause, so the title is the song now loaded in the manager.
			String title = _album.getSongsArrayList().get(_playerManager.getPlayingIndex()).getTitle();
			tracker.send(MapBuilder.createEvent("player_event", name, title, null).build());
		} else if (button == R.id.songs_purchase_button) {
			Song song = _adapter.getItem(position);
			Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url", song.getPurchaseUrl());
            startActivity(intent);
		}
	}

	/**
	 * The playing index is read before any action, so the event label names the song playing when
	 * the button was tapped, as its id, "||" and the title; only play/pause fills in the title, so
	 * other buttons send the text null after the id.
	 */
	@Override
	public void onClick(View v) {
		// GoogleAnalytics
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		String name = "";
		String title = null;
		int index = _playerManager.getPlayingIndex();
		
		switch (v.getId()) {
			case R.id.header_album_previous_button:
				_playerManager.playPrevious();
				name = "previous_button";
				break;
			case R.id.header_album_play_pause_button:
				handlePlayPause(_adapter.getPlayingPosition());
				// Evaluated after handlePlayPause: play_button when the manager holds no album or
				// another one, otherwise pause_button while it plays unpaused at the adapter's
				// row, which after a pause gives play_button.
				if ((_playerManager.getAlbum() == null) || !_playerManager.getAlbum().getId().equals(_album.getId()))
					name = "play_button";
				else
					name = (_playerManager.isPlaying() && !_playerManager.isPaused() && _adapter.getPlayingPosition() == _playerManager.getPlayingIndex()) ? "pause_button" : "play_button";
				title = _album.getSongsArrayList().get(_playerManager.getPlayingIndex()).getTitle();
				break;
			case R.id.header_album_stop_button:
				_playerManager.stopPlayback();
				name = "stop_button";
				break;
			case R.id.header_album_next_button:
				_playerManager.playNext(true);
				name = "next_button";
				break;
		}
		tracker.send(MapBuilder.createEvent("player_event", name, _album.getSongsArrayList().get(index).getId() + "||" + title, null).build());
	}
	
	/**
	 * Empties both bars with max 1 and progress 0 and puts the zero time string in both labels.
	 */
	private void resetPlayerUi() {
		_songProgressBar.setMax(1);
		_songProgressBar.setProgress(0);
		_pinnedProgressBar.setMax(1);
		_pinnedProgressBar.setProgress(0);
		_elapsedTextView.setText(getResources().getString(R.string.str_time_zero));
		_durationTextView.setText(getResources().getString(R.string.str_time_zero));
	}
	
	/**
	 * Splits milliseconds into whole minutes and leftover seconds for the format string: 125000 ms
	 * gives 125 s, then 2 minutes and 5 seconds; zero or negative input gives 0 and 0, and integer
	 * division drops fractions of a second.
	 */
	private String getElapsedTimeString(int ms) {
		int seconds = 0;
		int minutes = 0;
		
		if (ms > 0) {
			seconds = ms / 1000;
		} 
		
		if (seconds >= 60) {
			minutes = seconds / 60;
			seconds = seconds - (minutes * 60); 
		}
		
		return String.format(getResources().getString(R.string.str_fmt_player_elapsed), minutes, seconds);
		
	}
	
	/**
	 * With no album or another album loaded, this album starts at the position, the panel fades in
	 * and the host, which must be an AlbumDetailsActivity, hides its now-playing view. If this
	 * position plays unpaused it is paused. Otherwise the fragment takes the listener and shows
	 * the panel, then resumes when paused on this position or starts it fresh. The adapter and
	 * header icon follow each case.
	 */
	private void handlePlayPause(int position) {
		if ((_playerManager.getAlbum() == null) || !_playerManager.getAlbum().getId().equals(_album.getId())) {
			_playerManager.setPlayerListener(this);
			showPlayer();			
			_playerManager.startPlayback(_album, position);
			_adapter.setPlayingPosition(position);			
			_adapter.setPlayingPaused(false);			
			_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
			((AlbumDetailsActivity)getActivity()).hideNowPlaying();
		} else {
			if (_playerManager.isPlaying() && !_playerManager.isPaused() && position == _playerManager.getPlayingIndex()) {
				_playerManager.pausePlayback();
				_adapter.setPlayingPaused(true);
				_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
			} else {				
				// Registers this fragment if it is not already the listener, as onResume may have
				// skipped it while another album was loaded.
				if (!equals(_playerManager.getPlayerListener())) 
					_playerManager.setPlayerListener(this);

				if (_playerLayout.getVisibility() != View.VISIBLE) 
					showPlayer();						
				
				if ((_playerManager.isPaused()) && (position == _playerManager.getPlayingIndex()))
					_playerManager.resumePlayback();
				else 
					_playerManager.startPlayback(_album, position);
				_adapter.setPlayingPosition(position);
				_adapter.setPlayingPaused(false);				
				_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause));
			}
		}
	}

	@Override
	public void onPlaybackStarted(int index, long duration) {
		// A zero duration from the player falls back to the song's getRdioDuration value times
		// 1000, so 200 becomes 200000 ms, which sets both bar maxima and the duration label.
		if (duration == 0)
			duration = _album.getSongsArrayList().get(index).getRdioDuration() * 1000;
		
		_songProgressBar.setMax((int)duration);
		_pinnedProgressBar.setMax((int)duration);
		_albumTitleTextView.setText(_album.getName());
		_songTitleTextView.setText(_album.getSongsArrayList().get(index).getTitle());
		_durationTextView.setText(getElapsedTimeString((int)duration));
		_adapter.setPlayingPosition(index);		
	}

	@Override
	public void onPlaybackPaused(int index) {
	}
	
	@Override
	public void onPlaybackResumed(int index) {
	}
	
	@Override
	public void onPlaybackStopped() {
		// Drops the listener, so callbacks stop until a play tap or onResume registers again; -1
		// leaves no row marked, and the panel fades out.
		_playerManager.setPlayerListener(null);
		_playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play));
		_adapter.setPlayingPosition(-1);
		resetPlayerUi();
		_adapter.setPlayingPaused(false);
		hidePlayer();
	}

	@Override
	public void onPlaybackElapsed(long ms) {
		// Runs repeatedly with elapsed milliseconds; the bars and label are updated and
		// invalidated so they redraw.
		_songProgressBar.setProgress((int)ms);
		_pinnedProgressBar.setProgress((int)ms);
		_elapsedTextView.setText(getElapsedTimeString((int)ms));
		_songProgressBar.invalidate();
		_pinnedProgressBar.invalidate();
		_elapsedTextView.invalidate();
	}
	
	@Override
	public void onPlaybackCompleted(int index) {
	}

	@Override
	public void onPlaybackError(int index) {
		// Only the playing row marker is cleared; the header keeps its last values.
		_adapter.setPlayingPosition(-1);
	}
}
