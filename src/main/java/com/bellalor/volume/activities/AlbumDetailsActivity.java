/*
 * Shows the songs of one album, which arrives as a serialized Album in the album intent extra,
 * under a skinned action bar. On each resume it deserializes the album and logs a details event to
 * Google Analytics. It shows the now-playing bar only when the player is playing a different
 * album. Showing or hiding the bar also sets the songs fragment's bottom margin to the bar height
 * or to zero, so the list ends above the bar.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.fragment.SongsFragment;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Album;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

public class AlbumDetailsActivity extends BaseActivity {

	private NowPlayingFragment _nowPlayingFragment;
	private SkinManager _skinManager;
	private PlayerManager _playerManager;
	private ActionBar _actionBar;
	/**
	 * Its view's bottom margin is rewritten by showNowPlaying and hideNowPlaying, whose casts need
	 * that view to sit in a RelativeLayout.
	 */
	private SongsFragment _songsFragment;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_details);
		init();
		
		// animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out);
	}

	private void init() {
		_skinManager = SkinManager.getInstance();
		_playerManager = PlayerManager.getInstance();
		_songsFragment = (SongsFragment) getSupportFragmentManager().findFragmentById(R.id.songs_fragment);
		_nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		// Starts hidden, and this also resets the songs list margin to zero.
		hideNowPlaying();
		
		_actionBar = getActionBar();
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
        Drawable icon = getResources().getDrawable(R.drawable.songs);
        setColorFilter(icon, _skinManager.getTitleBarTextColour());
        _actionBar.setIcon(icon);
        
        // after KitKat, change the up/home arrow drawable
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        	// Strictly after KITKAT, so KitKat keeps the platform up arrow.
        	Drawable upArrow = getResources().getDrawable(R.drawable.actionbar_back);
        	setColorFilter(upArrow, _skinManager.getTitleBarTextColour());
        	_actionBar.setHomeAsUpIndicator(upArrow);
        }
        
        // A result of 0 means the platform has no such id, and the title styling is skipped.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextColor(_skinManager.getTitleBarTextColour());
            }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// The album is read again on every resume. If deserialization throws, the method returns
		// at once, skipping analytics and leaving the bar as it was.
		byte[] bytes = getIntent().getByteArrayExtra("album");
		Album album = null;
		try {
			album = (Album) Utilities.byteArrayToObject(bytes);
		} catch (Exception e) {
			return;
		}

		// google analytics
    	EasyTracker easyTracker = EasyTracker.getInstance(this);
    	// The label joins id and name with "||", and the value parses the id as a long; e.g. id
    	// "42" named "Blue" gives label "42||Blue" and value 42, and a non-numeric id throws
    	// NumberFormatException here.
    	easyTracker.send(MapBuilder.createEvent("details_event",  "music", album.getId() + "||" + album.getName(), Long.parseLong(album.getId())).build());

		// isPlaying is tested first, so getAlbum is only read during playback. E.g. playing album
		// 7 while viewing album 9 shows the bar, and playing album 9 while viewing album 9 hides
		// it.
		if (_playerManager.isPlaying() && album != null && !_playerManager.getAlbum().getId().equals(album.getId())) showNowPlaying();
		else hideNowPlaying();
	}
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
	
	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(_nowPlayingFragment);
		ft.commit();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _songsFragment.getView().getLayoutParams();
		// getDimension returns pixels as a float; truncating to int lifts the list by the bar's
		// height.
		lp.bottomMargin = (int) getResources().getDimension(R.dimen.now_playing_bar_height);
		_songsFragment.getView().setLayoutParams(lp);
	}
	
	public void hideNowPlaying() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(_nowPlayingFragment);
		ft.commit();
	
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _songsFragment.getView().getLayoutParams();
		lp.bottomMargin = 0;
		_songsFragment.getView().setLayoutParams(lp);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public void finish() {
    	super.finish();
    	// Exit scales the previous screen back in and slides this one out, reversing the onCreate
    	// transition.
    	overridePendingTransition(R.anim.scale_in, R.anim.slide_out_right);
    }
}
