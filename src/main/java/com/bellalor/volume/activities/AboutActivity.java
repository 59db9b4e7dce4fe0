/*
 * Shows the about screen under an action bar styled from SkinManager, with a now-playing bar that
 * is visible only while PlayerManager reports playback. onCreate sets the layout before init,
 * because init finds the now-playing fragment and the platform title view inside that layout. Each
 * resume checks playback again and shows or hides the bar. Opening slides in from the right, and
 * finish reverses that slide.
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
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class AboutActivity extends BaseActivity {

	public static final String TAG = "AboutActivity";
	
	/**
	 * Declared in the layout; init styles it and hides it, and onResume then decides whether to
	 * show it.
	 */
	private NowPlayingFragment _nowPlayingFragment;
	private SkinManager _skinManager;
	private PlayerManager _playerManager;
	private ActionBar _actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, which looks up the fragment and the title view in this layout.
		setContentView(R.layout.activity_about);
		
		init();
		
		// animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void init() {
		_playerManager = PlayerManager.getInstance();
		_skinManager = SkinManager.getInstance();
		_nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		// Starts hidden so the bar never appears before onResume has checked playback.
		hideNowPlaying();
		
		_actionBar = getActionBar();
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.globe);
    	_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
    	
    	// Tints the globe icon with the title text colour so it matches the title on the skinned
    	// bar.
    	setColorFilter(icon, _skinManager.getTitleBarTextColour());
    	
        _actionBar.setIcon(icon);
        
        // after KitKat, change the up/home arrow drawable
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        	// The check is strictly greater than KITKAT, so KitKat itself keeps the platform up
        	// arrow.
        	Drawable upArrow = getResources().getDrawable(R.drawable.actionbar_back);
        	setColorFilter(upArrow, _skinManager.getTitleBarTextColour());
        	_actionBar.setHomeAsUpIndicator(upArrow);
        }
        
        // getIdentifier returns 0 when the platform has no such id, and then the title styling is
        // skipped.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
            TextView title = (TextView) findViewById(actionBarTitleId);
            if (title != null) {
                // Keeps the title's current typeface family and only adds bold.
                title.setTypeface(title.getTypeface(), Typeface.BOLD);
                title.setTextColor(_skinManager.getTitleBarTextColour());
            }
        }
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
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the bar follows playback changes made while this screen was
		// in the background.
		if (_playerManager.isPlaying()) showNowPlaying();
		else hideNowPlaying();
	}

	private void showNowPlaying() {
		// Attaches to PlayerManager before showing; hideNowPlaying does not detach it again.
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(_nowPlayingFragment);
		ft.commit();
	}
	
	private void hideNowPlaying() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(_nowPlayingFragment);
		ft.commit();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar up button closes this screen the same way back does.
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
    	// Runs after super.finish, so the exit slides right, mirroring the slide-in set in
    	// onCreate.
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
