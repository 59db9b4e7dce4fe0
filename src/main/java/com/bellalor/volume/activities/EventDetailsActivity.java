/*
 * Shows one event that arrives as a serialized Event. The intent's "item" byte array is turned
 * back into an object in init, which then logs an analytics event, styles the window, action bar
 * and now-playing bar, and drops a marker for the venue on the map. On each resume the now-playing
 * bar is shown or hidden, depending on whether the shared PlayerManager reports playback, and
 * showing it also raises the content's bottom edge by the bar's height. The options menu offers a
 * text share of the event and a comment counter that opens CommentsActivity for this event's id.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.CommentsFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.fragment.PopupDialogFragment;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Event;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

public class EventDetailsActivity extends BaseActivity {
	
	/**
	 * Deserialized from the intent in init; the analytics call, the map, the menu and the share
	 * text all read venue, date and comment data from it.
	 */
	private Event _event;
	/**
	 * Kept as a string for the comments extra, and parsed to a long for the analytics value.
	 */
	private String _eventId;
	/**
	 * Its view gets its bottom margin changed whenever the now-playing bar is shown or hidden.
	 */
	private BaseFragment _contentFragment;
	private NowPlayingFragment _nowPlayingFragment;
    private MapFragment _mapFragment;
	private Intent _intent;
	private SkinManager _skinManager;
	private PlayerManager _playerManager;
	private ActionBar _actionBar;
	/**
	 * Saved so that taps on the counter's custom action view can be sent through
	 * onOptionsItemSelected.
	 */
	private MenuItem _counterMenuItem;
	private Menu _menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its fragments by id.
		setContentView(com.bellalor.wil.R.layout.activity_event_details);
		init();
        // Enter animation for this screen; finish plays the reverse pair.
        overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out);

	}

	private void init() {
		_intent = getIntent();
		
		// The event arrives as serialized bytes under the "item" extra, not as a parcelable.
		byte[] bytes = getIntent().getByteArrayExtra("item");
		try {
			_event = (Event)Utilities.byteArrayToObject(bytes);
			_eventId = _event.getId();
		} catch (Exception e) {
			return;
		} 

        EasyTracker easyTracker = EasyTracker.getInstance( this );
        // The label joins id and venue with "||", and the value is the id parsed as a long, so the
        // id must be a numeric string or parseLong throws.
        easyTracker.send( MapBuilder.createEvent( "details_event", "events", _event.getId() + "||" +
                _event.getVenue(), Long.parseLong( _eventId ) ).build() );
		
		_skinManager = SkinManager.getInstance();

		getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));
		
		_playerManager = PlayerManager.getInstance();
		_contentFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.details_fragment);
		
		_nowPlayingFragment = (NowPlayingFragment)getSupportFragmentManager().findFragmentById(com.bellalor.wil.R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		// Starts hidden; onResume then decides whether playback calls for showing the bar.
		hideNowPlaying();
		
		_actionBar = getActionBar();

        	
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		// An empty title leaves only the icon in the bar.
		_actionBar.setTitle("");
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());

        // The custom back arrow is set only on API levels above KitKat; older versions keep the
        // default Up indicator.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            Drawable icon = getResources().getDrawable(R.drawable.actionbar_back);
            setColorFilter(icon, _skinManager.getTitleBarTextColour());
            _actionBar.setHomeAsUpIndicator(icon);
        }
		
		Drawable icon = getResources().getDrawable(R.drawable.events);
		setColorFilter(icon, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(icon);

		// getMap can return null when the map isn't available, hence the check below; the
		// coordinates are parsed before that check, so they must be valid decimal strings.
		GoogleMap map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.maps_fragment)).getMap();
        LatLng latLng = new LatLng( Double.parseDouble( _event.getLatitude() ), Double.parseDouble( _event.getLongitude() ) );
        if (map != null) {
            // Centres on the venue at zoom level 13, then adds a marker whose info window shows
            // the venue name and the event details.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            map.getUiSettings().setCompassEnabled(false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions = markerOptions.title(_event.getVenue());
            markerOptions = markerOptions.snippet(_event.getDetails()).position(latLng);
            map.addMarker(markerOptions);
        }

        // An optional "message" extra opens a popup dialog over the details, built with cancel and
        // download button labels.
        String message = _intent.getStringExtra("message");
        if(message != null) {
            PopupDialogFragment messageDialog = new PopupDialogFragment();
            messageDialog.build(0, R.string.str_cancel, R.string.str_download, R.string.popup_event_message_title, message);
            messageDialog.show(getSupportFragmentManager(), "");
        }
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
		// Checked again on every resume, since playback may have started or stopped while another
		// screen was in front.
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
	 * Attaches the bar to the player first, then shows it and gives the content a bottom margin
	 * equal to now_playing_bar_height so the bar sits below it. commitAllowingStateLoss lets this
	 * run even after the instance state has been saved.
	 */
	private void showNowPlaying() {
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(_nowPlayingFragment);
		transaction.commitAllowingStateLoss();
		
		// The cast holds only while the content view sits inside a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_contentFragment.getView().getLayoutParams();
		lp.bottomMargin = (int)getResources().getDimension(com.bellalor.wil.R.dimen.now_playing_bar_height);
		_contentFragment.getView().setLayoutParams(lp);
	}
	
	/**
	 * Reverse of showNowPlaying: hides the bar and sets the content's bottom margin back to 0.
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
		Drawable drawable = getResources().getDrawable(com.bellalor.wil.R.drawable.share);
		setColorFilter(drawable, _skinManager.getTitleBarTextColour());
		menu.findItem(com.bellalor.wil.R.id.menu_share).setIcon(drawable);
		
		_counterMenuItem = menu.findItem(com.bellalor.wil.R.id.menu_comment_counter);
		 
		// The counter is a custom action view, and taps on such a view don't reach
		// onOptionsItemSelected by themselves; the listener on the Button's FrameLayout parent
		// forwards them as if the menu item were chosen.
		Button button = (Button)_counterMenuItem.getActionView().findViewById(com.bellalor.wil.R.id.actionbar_comment_counter);
		button.setTextColor(_skinManager.getTitleBarColour());
		button.setText(_event.getNumComments());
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
				
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the three handled ids; any other id goes to the superclass.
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
	 * The subject is built from the event-subject format with band name, venue and date; the body
	 * format gets the location line, the date and the ticket link, in that order.
	 */
	private void launchShareOptions() {
		String format = getResources().getString(R.string.str_fmt_event_subject);	
		String subject = String.format(format, AppSettingsManager.getInstance().getBandName(), _event.getVenue(), _event.getDate());
		// Band Name << At >> << Venue Name >> << Street >> << City >>
		String location = AppSettingsManager.getInstance().getBandName() + " " + getResources().getString(R.string.str_at) + " " + _event.getVenue() + " " + _event.getStreet() + " " + _event.getCity();
		String date = _event.getDate();
		String link = _event.getTicketLink();
		// A missing, empty or literal "null" link, in any case such as "NULL", becomes an empty
		// string, so the message never shows the word null.
		if(link == null || link.equals("") || link.equalsIgnoreCase("null")) {
			link = "";
		}
		
		format = getResources().getString(R.string.str_fmt_event_share_message);	
		String body = String.format(format, location, date, link);
		Intent intent = Utilities.getShareIntent(this, subject, body); 
		
		startActivity(Intent.createChooser(intent, "Share via"));
	}
	
	private void launchCommentsActivity() {
		// CommentsActivity receives the event type constant and this event's id as extras.
		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("type", CommentsFragment.TYPE_EVENT);
		intent.putExtra("id", _eventId);
		startActivity(intent);
	}
    
    @Override
    public void finish() {
        // Plays the exit animation pair after finishing; the Up button closes through this path
        // too.
        super.finish();
        overridePendingTransition(R.anim.scale_in,R.anim.slide_out_right);
    }
	
}
