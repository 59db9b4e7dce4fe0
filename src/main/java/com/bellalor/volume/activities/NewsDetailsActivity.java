/*
 * Shows one news article that arrives as a serialized News under the "item" extra. init logs an
 * analytics event and styles the action bar and the now-playing bar. On each resume the bar is
 * shown or hidden by asking the shared PlayerManager whether it is playing, and the content's
 * bottom margin follows. The options menu shares the article as text and, unless isFacebook
 * reports true, shows a comment counter that opens CommentsActivity for this article.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.CommentsFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.News;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.io.IOException;

public class NewsDetailsActivity extends BaseActivity {

	public static final String TAG = NewsDetailsActivity.class.getSimpleName();

	private BaseFragment _contentFragment;
	private NowPlayingFragment _nowPlayingFragment;
	private String _articleId;
	private SkinManager _skinManager;
	private PlayerManager _playerManager;
	private ActionBar _actionBar;
	private News _news;
	private Intent _intent;
	private MenuItem _counterMenuItem;
	private Menu _menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.bellalor.wil.R.layout.activity_news_details);
		init();
        overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out);
	}

	private void  init() {
		
		_intent = getIntent();
		// If deserializing fails, the error is printed and init carries on to the steps below.
		byte[] newsBytes = _intent.getByteArrayExtra("item");
		try {
			_news = (News)Utilities.byteArrayToObject(newsBytes);
			_articleId = _news.getId();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

        EasyTracker easyTracker = EasyTracker.getInstance( this );
        // The label joins id and title with "||"; the value parses the id as a long, so the id
        // must be numeric.
        easyTracker.send( MapBuilder.createEvent( "details_event", "news", _news.getId() + "||" +
        _news.getTitle(), Long.parseLong( _articleId ) ).build() );
		
		_skinManager = SkinManager.getInstance();
		_playerManager = PlayerManager.getInstance();
		
		_contentFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_news_details);

		_nowPlayingFragment = (NowPlayingFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		// Stays hidden until onResume checks playback.
		hideNowPlaying();
		
		_actionBar = getActionBar();
		
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setTitle("");
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());

        // The custom back arrow is set only on API levels above KitKat; older versions keep the
        // default Up indicator.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            Drawable icon = getResources().getDrawable(R.drawable.actionbar_back);
            setColorFilter(icon, _skinManager.getTitleBarTextColour());
            _actionBar.setHomeAsUpIndicator(icon);
        }
		
		Drawable icon = getResources().getDrawable(com.bellalor.wil.R.drawable.news);
		setColorFilter(icon, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(icon);
        
    	Drawable bubbleDrawable = getResources().getDrawable(com.bellalor.wil.R.drawable.comment_bubble);
    	setColorFilter(bubbleDrawable, _skinManager.getTitleBarTextColour());
		
        // Asks the framework to rebuild the options menu, so onCreateOptionsMenu runs with _news
        // already loaded.
        this.invalidateOptionsMenu();
		
	}
	
    @Override
    public void onStart() {
        super.onStart();

        // Start Google Analytics
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
            super.onStop();
            
            // Stop Google Analytics
            EasyTracker.getInstance( this ).activityStop( this );
    }	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every resume, since playback may have changed while another screen was
		// in front.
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
	 * Attaches the bar to the player, shows it without failing after state save, and raises the
	 * content's bottom margin to now_playing_bar_height.
	 */
	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		transaction.show(_nowPlayingFragment);
		transaction.commitAllowingStateLoss();	
		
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
		transaction.commitAllowingStateLoss();	
			
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_contentFragment.getView().getLayoutParams();
		lp.bottomMargin = 0;
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		_menu = menu;
		
		getMenuInflater().inflate(com.bellalor.wil.R.menu.news_details, menu);
		
		// The menu can be built when _skinManager isn't set yet, so it is fetched here in that
		// case.
		if(_skinManager == null) _skinManager = SkinManager.getInstance();
		Drawable drawable = getResources().getDrawable(com.bellalor.wil.R.drawable.share);
		setColorFilter(drawable, _skinManager.getTitleBarTextColour());
		menu.findItem(com.bellalor.wil.R.id.menu_share).setIcon(drawable);
		 
		_counterMenuItem = menu.findItem(com.bellalor.wil.R.id.menu_comment_counter);
		 
		// There is no counter when there is no article or isFacebook is true. Otherwise the button
		// shows the comment count, and its FrameLayout parent forwards taps to
		// onOptionsItemSelected, since a custom action view doesn't do that by itself.
		if(_news == null || _news.isFacebook())
		{
			 _counterMenuItem.setVisible(false);
		} 
		else 
		{
			Button button = (Button)_counterMenuItem.getActionView().findViewById(com.bellalor.wil.R.id.actionbar_comment_counter);
			button.setTextColor(_skinManager.getTitleBarColour());
			button.setText(_news.getNumComments());
			Drawable bubbleDrawable = getResources().getDrawable(com.bellalor.wil.R.drawable.comment_bubble);
			setColorFilter(bubbleDrawable, _skinManager.getTitleBarTextColour());
			button.setBackgroundDrawable(bubbleDrawable);
			
			FrameLayout parentLayout = (FrameLayout)button.getParent();
			parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onOptionsItemSelected(_counterMenuItem);
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for Up, share and the counter; any other id goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
	        // Respond to the action bar's up button
	           finish();
	           break;
			case com.bellalor.wil.R.id.menu_share:
				launchShareOptions();
				break;
			case com.bellalor.wil.R.id.menu_comment_counter:
				launchCommentsActivity();
                break;
			default:
				return super.onOptionsItemSelected(item);
		}									
		return true;
	}
	
	/**
	 * The article title is the share subject; the body format gets the title, the creation date
	 * and the article body, in that order.
	 */
	private void launchShareOptions() {
		String format = getResources().getString(R.string.str_fmt_news_share_message);
		String body = String.format(format, _news.getTitle(), _news.getCreated(), _news.getBody());
		Intent intent = Utilities.getShareIntent(this, _news.getTitle(), body); 
		
		startActivity(Intent.createChooser(intent, "Share via"));
	}
	
	/**
	 * Same as the event screen, but with the news type constant and the article id.
	 */
	private void launchCommentsActivity() {
		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("type", CommentsFragment.TYPE_NEWS);
		intent.putExtra("id", _articleId);
		startActivity(intent);
	}
	
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in,R.anim.slide_out_right);
    }
	
}
