/*
 * Shows a web page in a BrowserFragment under a skinned action bar with an empty title, loading
 * the url intent extra during init. A now-playing bar is shown on each resume only while
 * PlayerManager reports playback, and the content fragment's bottom margin follows it. The
 * activity finishes itself whenever it is paused. Both that path and finish replace the page with
 * about:blank first.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.BrowserFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class BrowserActivity extends BaseActivity implements BrowserFragmentActivity {

	public static final String TAG = "BrowserActivity";
	
	/**
	 * Read from the url extra and loaded once in init; getCurrentUrl returns this value and not
	 * the page shown after any navigation.
	 */
	private String _url;
	private PlayerManager _playerManager;
	private NowPlayingFragment _nowPlayingFragment;
	private ActionBar _actionBar;
	private SkinManager _skinManager;
	/**
	 * The same fragment that init later casts to BrowserFragment; here it is typed as BaseFragment
	 * and used for its view's margins.
	 */
	private BaseFragment _contentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		init();
		
		// animation
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void init() {
		_skinManager = SkinManager.getInstance();
		// The window behind the page uses the skin background colour.
		getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));
		
		_url = getIntent().getStringExtra("url");
		
		_playerManager = PlayerManager.getInstance();
		_contentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_browser);
		_nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		hideNowPlaying();
		
		_actionBar = getActionBar();
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		// The empty title leaves only the tinted icon and up arrow in the bar.
		_actionBar.setTitle("");
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		
		// after KitKat, change the up/home arrow drawable
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        	// Strictly after KITKAT, so KitKat keeps the platform up arrow.
        	Drawable upArrow = getResources().getDrawable(R.drawable.actionbar_back);
        	setColorFilter(upArrow, _skinManager.getTitleBarTextColour());
        	_actionBar.setHomeAsUpIndicator(upArrow);
        }
		
        Drawable icon = getResources().getDrawable(R.drawable.globe);
        setColorFilter(icon, _skinManager.getTitleBarTextColour());
        _actionBar.setIcon(icon);
        
        // The cast needs fragment_browser to hold a BrowserFragment; the url extra is passed as
        // is, including when it is null.
        BrowserFragment f = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_browser);
        f.loadUrl(_url);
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
		// Checked on every resume, so the bar follows playback changes made while the page was
		// hidden.
		if (_playerManager.isPlaying()) showNowPlaying();
		else hideNowPlaying();
	}

	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(_nowPlayingFragment);
		ft.commit();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _contentFragment.getView().getLayoutParams();
		// Lifts the page above the bar by the bar's height in pixels, truncated to int.
		lp.bottomMargin = (int) getResources().getDimension(R.dimen.now_playing_bar_height);
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	private void hideNowPlaying() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(_nowPlayingFragment);
		ft.commit();
	
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _contentFragment.getView().getLayoutParams();
		lp.bottomMargin = 0;
		_contentFragment.getView().setLayoutParams(lp);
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
	public void onPause() {
		super.onPause();
		if (_contentFragment != null && _contentFragment instanceof BrowserFragment) {
			// The fragment is paused directly and its page replaced with about:blank before the
			// activity finishes.
			_contentFragment.onPause();
			((BrowserFragment) _contentFragment).loadUrl("about:blank");
		}
		// Calls super.finish rather than this class's finish, so about:blank is loaded only once.
		// E.g. pressing Home closes the browser screen with the slide-back animation.
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
    @Override
    public void finish() {
		// Replaces the page with about:blank before closing, for exits such as the up button.
		if (_contentFragment != null && _contentFragment instanceof BrowserFragment) {
			((BrowserFragment) _contentFragment).loadUrl("about:blank");
		}
    	super.finish();
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

	@Override
	public String getCurrentUrl() {
		return _url;
	}
}
