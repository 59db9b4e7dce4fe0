/*
 * Hosts an in-app browser fragment for Rdio sign-in, loads the URL from the "url" extra and
 * reports the outcome to the shared AccountsManager as an RDIO result. Up and Back both report
 * RESULT_OK with a null code before closing, while finish(String) reports the code it is given.
 * Each of these paths ends in the overridden finish and its slide animation. The now-playing bar
 * is shown or hidden on each resume as on the detail screens, and isShowingNowPlaying exposes its
 * state.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.fragment.RdioAuthBrowserFragment;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class RdioAuthBrowserActivity extends BaseActivity implements BrowserFragmentActivity {
	
	public static final String TAG = RdioAuthBrowserActivity.class.getSimpleName();
	
	private AccountsManager _accountsManager;
	private BaseFragment _contentFragment;
	private NowPlayingFragment _nowPlayingFragment;
	private String _url;
	private SkinManager _skinManager;
	private PlayerManager _playerManager;
	private ActionBar _actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bellalor.wil.R.layout.activity_rdio_auth);
		init();
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}

	protected void init() {
		_accountsManager = AccountsManager.getInstance();
		
		_skinManager = SkinManager.getInstance();
		getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));
		
		// Stored so that getCurrentUrl can return it; it is assigned only here.
		_url = getIntent().getStringExtra("url");
		
		_playerManager = PlayerManager.getInstance();
		_contentFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_auth_browser);

		_nowPlayingFragment = (NowPlayingFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		// The text colour here is the primary font colour, not the title bar text colour used for
		// the bar's background skin.
		_nowPlayingFragment.setTextColor(_skinManager.getPrimaryFontColor());
		hideNowPlaying();
		
		_actionBar = getActionBar();
		
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setTitle("");
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		
		setColorFilter(getResources().getDrawable(com.bellalor.wil.R.drawable.rdio_titlebar), _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(com.bellalor.wil.R.drawable.rdio_titlebar);
		
		// The same fragment id as _contentFragment, looked up as its concrete type so the URL can
		// be loaded.
		RdioAuthBrowserFragment browserFragment = (RdioAuthBrowserFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_auth_browser);
		browserFragment.loadUrl(_url);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (_playerManager.isPlaying())
		{
			showNowPlaying();
		} 
		else 
		{
			hideNowPlaying();
		}
	}

	/**
	 * Attaches the bar to the player, shows it and raises the content's bottom margin to
	 * now_playing_bar_height.
	 */
	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(_nowPlayingFragment);
		transaction.commit();
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_contentFragment.getView().getLayoutParams();
		lp.bottomMargin = (int)getResources().getDimension(com.bellalor.wil.R.dimen.now_playing_bar_height);
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	/**
	 * Hides the bar and puts the content's bottom margin back to 0.
	 */
	private void hideNowPlaying() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(_nowPlayingFragment);
		transaction.commit();		

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_contentFragment.getView().getLayoutParams();
		lp.bottomMargin = 0;
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	/**
	 * True while the bar's fragment isn't hidden, that is after showNowPlaying and before the next
	 * hideNowPlaying.
	 */
	public boolean isShowingNowPlaying()
	{
		return !_nowPlayingFragment.isHidden();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled = false;
		
		switch (item.getItemId()) {
			// Up reports an RDIO result with RESULT_OK and a null code, then closes.
			case android.R.id.home:
	        // Respond to the action bar's up button
				_accountsManager.onActivityResult(this, AccountType.RDIO, RESULT_OK, null);
	            finish();
				handled = true;
	           break;
			default:
				handled = super.onOptionsItemSelected(item);
		}						
		return handled;
		
	}
	
	@Override
	public void onBackPressed() {
		// Back reports the same result as Up; super.onBackPressed then closes the screen.
		_accountsManager.onActivityResult(this, AccountType.RDIO, RESULT_OK, null);
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	@Override
	public String getCurrentUrl() {
		return _url;
	}

	/**
	 * Reports the given code to AccountsManager with RESULT_OK, then closes with the usual slide
	 * animation.
	 */
	public void finish(String code) {
		_accountsManager.onActivityResult(this, AccountType.RDIO, RESULT_OK, code);
		finish();
	}
	
	
}
