/*
 * Hosts an in-app browser for Twitter authorization and reports the outcome to AccountsManager as
 * a TWITTER result. init reads the "url" extra, skins the window and action bar, and loads that
 * URL in the browser fragment. A now-playing bar is hidden at start, and onResume shows or hides
 * it depending on whether the player is playing. The browser fragment calls finish(String) with
 * the OAuth verifier on success. Back and the home button instead report a null verifier. Every
 * close plays a reverse slide animation.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.fragment.TwitterAuthBrowserFragment;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class TwitterAuthBrowserActivity extends BaseActivity implements BrowserFragmentActivity {
	////////////////////////////////////////////////////////////////////////////
	// Setup
	////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "TwitterAuthBrowserActivity";
	
	////////////////////////////////////////////////////////////////////////////
	// Fields and Constants
	////////////////////////////////////////////////////////////////////////////
	private String _url;

	private AccountsManager _accountsManager;
	private PlayerManager _playerManager;
	private SkinManager _skinManager;

	private ActionBar _actionBar;
	private BaseFragment _contentFragment;
	private NowPlayingFragment _nowPlayingFragment;
	
	////////////////////////////////////////////////////////////////////////////
	// Initialization and Lifecycle Management
	////////////////////////////////////////////////////////////////////////////
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twitter_auth);

		init();
		
	    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	protected void init() {
		_accountsManager = AccountsManager.getInstance();
		_skinManager = SkinManager.getInstance();
	
		getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));
		
		_url = getIntent().getStringExtra("url");
		
		_playerManager = PlayerManager.getInstance();
		
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Both fragments are declared in the layout, so they exist after setContentView.
		// _contentFragment and browserFragment below resolve to the same fragment id.
		_contentFragment = (BaseFragment)fragmentManager.findFragmentById(R.id.fragment_auth_browser);
		_nowPlayingFragment = (NowPlayingFragment)fragmentManager.findFragmentById(R.id.fragment_now_playing);
		
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getPrimaryFontColor());
		
		// Hiding runs after the fragment lookups because it needs both the now-playing fragment
		// and the content view.
		hideNowPlaying();
		
		_actionBar = getActionBar();
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setTitle("");
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());

		// The tinted back arrow is used only above KitKat; older versions keep the default up
		// indicator.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			Drawable backDrawable = getResources().getDrawable(R.drawable.actionbar_back);
			setColorFilter(backDrawable, _skinManager.getTitleBarTextColour());
			
			_actionBar.setHomeAsUpIndicator(backDrawable);
		}

		Drawable iconDrawable = getResources().getDrawable(R.drawable.social);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		
		_actionBar.setIcon(iconDrawable);
		
		TwitterAuthBrowserFragment browserFragment = (TwitterAuthBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_auth_browser);
		
		browserFragment.loadUrl(_url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume because playback may have started or stopped while this screen
		// was away.
		if (_playerManager.isPlaying()) {
			showNowPlaying();
		} else {
			hideNowPlaying();
		}
	}
	
	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(_nowPlayingFragment);
		transaction.commit();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _contentFragment.getView().getLayoutParams();
		// The bottom margin equals the now-playing bar's height so the bar does not cover the
		// browser content; hideNowPlaying resets it to 0.
		lp.bottomMargin = (int)getResources().getDimension(R.dimen.now_playing_bar_height);
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	private void hideNowPlaying() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(_nowPlayingFragment);
		transaction.commit();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _contentFragment.getView().getLayoutParams();
		lp.bottomMargin = 0;
		_contentFragment.getView().setLayoutParams(lp);
	}

	public boolean isShowingNowPlaying() {
		// Reads the fragment's hidden state, which showNowPlaying and hideNowPlaying toggle.
		return !_nowPlayingFragment.isHidden();
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
        		// Leaving through the up button still reports RESULT_OK, but with a null verifier,
        		// so AccountsManager can tell it apart from a completed authorization.
        		_accountsManager.onActivityResult(this, AccountType.TWITTER, RESULT_OK, null);
            
            	finish();
            	
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void onBackPressed() {
		// Back is reported the same way as the up button, with a null verifier, before the
		// activity closes.
		_accountsManager.onActivityResult(this, AccountType.TWITTER, RESULT_OK, null);
		
    	super.onBackPressed();
    }

    public void finish() {
    	super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Authorization Methods
    ////////////////////////////////////////////////////////////////////////////
	@Override
	public String getCurrentUrl() {
		// Returns the URL taken from the intent at startup, not the page the browser is currently
		// showing.
		return _url;
	}

	public void finish(String oAuthVerifier) {
		// The verifier is handed over before finishing, so AccountsManager receives it while this
		// activity is still valid.
		_accountsManager.onActivityResult(this, AccountType.TWITTER, RESULT_OK, oAuthVerifier);
		
		finish();
	}
}
