/*
 * A mini player bar shows the current album and song names, a play/pause toggle and a button that
 * opens the album screen, with icons and text tinted in the skin's title bar text color. Its state
 * comes from the shared PlayerManager. onResume reads that state and, if the fragment is visible,
 * sets itself as the player's listener; attachToPlayerManager does the same on demand. Playback
 * callbacks update the titles when a song starts and hide the fragment when playback stops, and
 * onDestroy clears the listener only if it is still this fragment.
 */
package com.bellalor.volume.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalor.volume.activities.AlbumDetailsResumeActivity;
import com.bellalor.volume.interfaces.PlayerListener;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Album;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.io.IOException;

/**
 * Contains song data and player controls.
 */
public class NowPlayingFragment extends BaseFragment implements View.OnClickListener, PlayerListener {

    public static final int REQUEST_CODE_SONGS = 0;

    private ImageView _maximizeButton;
    private ImageView _playPauseButton;
    private TextView _songTextView;
    private TextView _albumTextView;
    private RelativeLayout _rootLayout;

    private PlayerManager _playerManager;
    private SkinManager _skinManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        // Fetched at inflation so initPhoneViews can tint the views right after.
        _skinManager = SkinManager.getInstance();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getApplication().isPhone()) {
            initPhoneViews(view);
        } else {
            initTabletViews(view);
        }
    }

    private void initPhoneViews(View view) {
        _rootLayout = (RelativeLayout) view.findViewById(R.id.now_playing_root_layout);
        _maximizeButton = (ImageView) view.findViewById(R.id.now_playing_maximize);
        Drawable d = _maximizeButton.getDrawable();
        setColorFilter(d, _skinManager.getTitleBarTextColour());

        _playPauseButton = (ImageView) view.findViewById(R.id.now_playing_play_pause);
        d = _playPauseButton.getDrawable();
        setColorFilter(d, _skinManager.getTitleBarTextColour());

        _albumTextView = (TextView) view.findViewById(R.id.now_playing_album);
        _songTextView = (TextView) view.findViewById(R.id.now_playing_song);

        _albumTextView.setTextColor(_skinManager.getTitleBarTextColour());
        _songTextView.setTextColor(_skinManager.getTitleBarTextColour());

        _maximizeButton.setOnClickListener(this);
        _playPauseButton.setOnClickListener(this);
    }

    /**
     * Tablets get the same setup as phones.
     */
    private void initTabletViews(View view) {
        initPhoneViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on each resume; onClick and onDestroy depend on this or on attachToPlayerManager
        // having run.
        _playerManager = PlayerManager.getInstance();

        // Nothing is refreshed unless a track is loaded; a paused track still passes isPlaying,
        // and the toggle then shows the play icon.
        if (_playerManager.isPlaying()) {
            if (_playerManager.isPaused()) {
                _playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_now_playing));
            } else {
                _playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_now_playing));
            }
            // Swapping in a new drawable drops the tint, so it is applied again.
            Drawable d = _playPauseButton.getDrawable();
            setColorFilter(d, _skinManager.getTitleBarTextColour());

            // Only a visible bar takes the listener; a hidden one can take it later through
            // attachToPlayerManager.
            if (isVisible()) {
                _playerManager.setPlayerListener(this);
            }

            Album album = _playerManager.getAlbum();
            _albumTextView.setText(album.getName());
            // The song title is the entry at the player's current index in the album's song list.
            _songTextView.setText(album.getSongsArrayList().get(_playerManager.getPlayingIndex()).getTitle());
        }
    }

    @Override
    public void onDestroy() {
        // The listener is cleared only while it is still this fragment, so a listener set later by
        // another screen is kept.
        super.onDestroy();
        // A closed screen hears no more of the playback.
        if (_playerManager != null && equals(_playerManager.getPlayerListener()))
            _playerManager.setPlayerListener(null);
    }

    /**
     * Public hook that makes this bar the player's listener without waiting for a visible resume,
     * fetching the manager first if onResume hasn't run.
     */
    public void attachToPlayerManager() {
        if (_playerManager == null) {
            _playerManager = PlayerManager.getInstance();
        }

        _playerManager.setPlayerListener(this);
    }

    /**
     * Lets the host restyle the bar; the views must already be set up by onViewCreated.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        _rootLayout.setBackgroundDrawable(drawable);
    }

    public void setTextColor(int color) {
        _albumTextView.setTextColor(color);
        _songTextView.setTextColor(color);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(_maximizeButton)) {
            // The current album travels as serialized bytes under "album" to the resume screen; if
            // serializing fails, only the stack trace is printed.
            Album album = _playerManager.getAlbum();

            try {
                byte[] albumBytes = Utilities.objectToByteArray(album);

                Intent intent = new Intent(getActivity(), AlbumDetailsResumeActivity.class);
                intent.putExtra("album", albumBytes);
                startActivity(intent);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (view.equals(_playPauseButton)) {
            handlePlayPause();
        }
    }

    private void handlePlayPause() {
        // Chooses the action from the player's paused state and shows the icon for the opposite
        // action, e.g. resuming shows pause.
        if (_playerManager.isPaused()) {
            _playerManager.resumePlayback();
            _playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.pause_now_playing));
        } else {
            _playerManager.pausePlayback();
            _playPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.play_now_playing));
        }

        Drawable d = _playPauseButton.getDrawable();
        setColorFilter(d, _skinManager.getTitleBarTextColour());
    }

    @Override
    public void onPlaybackStarted(int index, long duration) {
        // The index comes from the manager, not from the callback's index argument.
        Album album = _playerManager.getAlbum();
        _albumTextView.setText(album.getName());
        _songTextView.setText(album.getSongsArrayList().get(_playerManager.getPlayingIndex()).getTitle());
    }

    /**
     * Pause and resume events change nothing here; the icon is updated only by handlePlayPause and
     * onResume.
     */
    @Override
    public void onPlaybackPaused(int index) {

    }

    @Override
    public void onPlaybackResumed(int index) {

    }

    @Override
    public void onPlaybackStopped() {
        // Stopping hides the bar instead of removing it; commitAllowingStateLoss lets the hide
        // commit even after the activity saved its state, though the hide can then be lost when
        // that state is restored.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(this);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPlaybackCompleted(int index) {

    }

    @Override
    public void onPlaybackElapsed(long elapsed) {

    }

    @Override
    public void onPlaybackError(int index) {

    }

}
