/*
 * Shows tweets in one list that switches between two sources, the general social feed and the
 * band's official tweets, chosen by a two-button bar. onViewCreated registers with DataManager and
 * AccountsManager, builds the views and asks for the first page of both feeds; onDestroy
 * unregisters. Each response lands in onDataRetrieved, which stores the model, fills the shared
 * adapter and sets the list's paging footer. Pull-to-refresh and load-more ask DataManager for
 * whichever feed the button state marks as showing. Replies and new tweets come back from
 * ComposeActivity and are posted through AccountsManager, whose callbacks show toasts.
 */
package com.bellalor.volume.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellalor.volume.accounts.TwitterAccountConnector;
import com.bellalor.volume.activities.BrowserActivity;
import com.bellalor.volume.activities.ComposeActivity;
import com.bellalor.volume.activities.MainActivity;
import com.bellalor.volume.adapters.SocialAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.interfaces.AccountConnectionListener;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.OnLinkClickListener;
import com.bellalor.volume.interfaces.OnMoreRequestedListener;
import com.bellalor.volume.interfaces.ViewClickListener;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.OfficialModel;
import com.bellalor.volume.models.SocialModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.volume.objects.Social;
import com.bellalor.volume.widgets.IndicatorButton;
import com.bellalor.volume.widgets.ProgressAnimation;
import com.bellalor.volume.widgets.SlidingItemSocialListView;
import com.bellalor.wil.R;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class SocialFragment extends BaseFragment implements
DataListener,
View.OnClickListener,
PullToRefreshAttacher.OnRefreshListener,
OnLinkClickListener,
ViewClickListener,
OnMoreRequestedListener,
AccountConnectionListener
{
	public static final String	TAG = "SocialFragment";
	
	private static final int	COMPOSE_TWEET_REQUESTCODE = 0;
	private static final int	COMPOSE_TWEET_REPLY_REQUESTCODE = 1;
	
	private SlidingItemSocialListView 	_listView;
	private Context						_context;
	private TextView					_errorMessage;
	private ProgressAnimation			_progressBar;
	private LinearLayout				_emptyLayout;
	private LinearLayout				_buttonBar;
	/**
	 * Latest models from DataManager; each stays null until its first response arrives, and the
	 * display and error code tests for that.
	 */
	private SocialModel					_socialModel;
	private OfficialModel				_officialModel;
	/**
	 * One adapter serves both feeds; switching feeds replaces its contents through set().
	 */
	private SocialAdapter				_adapter;
	private DataManager					_dataManager;
	private SkinManager					_skinManager;
	private AccountsManager				_accountsManager;
	
	private PullToRefreshAttacher		_pullToRefreshAttacher;
	private IndicatorButton				_allItemsButton;
	private IndicatorButton				_bandItemsButton;
	/**
	 * Set true in onCreateView; onAllDataRetrieved repaints the all-items feed only while it is
	 * true.
	 */
	private boolean						_displayingAll;
	
	public SocialFragment ( ) { }
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState)
	{
		_context = inflater.getContext ( );
		View view = inflater.inflate ( R.layout.fragment_social, container, false );
		_dataManager = DataManager.getInstance ( );
		_displayingAll = true;
		
		return view;
	}
	
	@Override
	public void onViewCreated ( View view, Bundle savedInstanceState )
	{
		
		super.onViewCreated ( view, savedInstanceState );
		
		_skinManager = SkinManager.getInstance ( );
		
		// init accounts manager
		_accountsManager = AccountsManager.getInstance ( );
		
		// listen for data
		_dataManager.registerSocialDataListener ( this );
		// Both listeners are in place before initPhoneViews issues the initial requests, so a
		// response delivered during the request call still reaches this fragment.
		_dataManager.registerOfficialTweetsDataListener ( this );
				
		// account listener
		_accountsManager.addAccountConnectionListener(this);
		
		// figure out if we're on a phone or tablet and init the view
		if ( getApplication ( ).isPhone ( ) )
			initPhoneViews ( view );
		else
			initTabletViews ( view );
	}
	
	@Override
	public void onDestroy ( )
	{
		// Undoes each registration made in onViewCreated, so the managers stop reaching this
		// fragment once it is destroyed.
		_dataManager.unregisterSocialDataListener ( this );
		_dataManager.unregisterOfficialTweetsDataListener(this);
		
		_accountsManager.removeListener(this);
		super.onDestroy ( );
	}
	
	private void initPhoneViews ( View view )
	{
		_errorMessage = (TextView) view.findViewById ( R.id.social_error_text );
		
		// Casts the host to MainActivity, so any other host throws ClassCastException here.
		_pullToRefreshAttacher = ( (MainActivity) getActivity ( ) ).getPullToRefreshAttacher ( );
		PullToRefreshLayout ptrLayout = (PullToRefreshLayout) view.findViewById(R.id.social_ptr_layout);
		// Passing this makes onRefreshStarted the handler for pulls on this layout.
		ptrLayout.setPullToRefreshAttacher(_pullToRefreshAttacher, this);
		
		_emptyLayout = (LinearLayout) view.findViewById ( R.id.social_empty_view );
		((TextView) view.findViewById(R.id.social_empty_text_1)).
			setTextColor(_skinManager.getPrimaryFontColor());
		((TextView) view.findViewById(R.id.social_empty_text_2)).
			setTextColor(_skinManager.getPrimaryFontColor());
		
		_progressBar = (ProgressAnimation) view.findViewById ( R.id.social_progressbar );
		_listView = (SlidingItemSocialListView) view.findViewById(R.id.social_listview);
		_listView.setBackgroundColor ( _skinManager.getBackgroundColor ( ) );
		_listView.setCacheColorHint(_skinManager.getBackgroundColor ( ) );
		_listView.setOnMoreRequestedListener(this);
		
		_listView.setLoadingMoreTextColor(_skinManager.getPrimaryFontColor ( ) );
		_listView.setNoMoreText( getResources ( ).
			getString ( R.string.str_no_more_tweets ) );
		
		_listView.setSlidingViewId( R.id.social_tweet_root_layout );
			
		_adapter = new SocialAdapter (_context);
		_adapter.setLinkColor(_skinManager.getLinkTextColor ( ) );
		_adapter.setBackgroundColor ( _skinManager.getBackgroundColor ( ) );
		_adapter.setTextColor ( _skinManager.getPrimaryFontColor ( ) );
		_adapter.addViewClickListener ( this );
		_adapter.addLinkClickListener ( this );
		_listView.setAdapter(_adapter);
		

		_buttonBar = (LinearLayout) view.findViewById ( R.id.social_buttonbar );
		_allItemsButton = (IndicatorButton) view.findViewById ( R.id.social_on_twitter );
		// The button title comes from the "social" menu item in app settings, with the string
		// resource as fallback when no such item exists.
		MenuItem mi = AppSettingsManager.getInstance ( ).getMenuItemFromController ( "social" );
		if ( mi != null )
			_allItemsButton.setText ( mi.getTitle ( ) );
		else
			_allItemsButton.setText ( getResources ( ).getString ( R.string.menu_social ) );
		_bandItemsButton = (IndicatorButton) view.findViewById ( R.id.social_bands_twitter );
		_bandItemsButton.setText(
			AppSettingsManager.getInstance ( ).getBandsTwitterHandle ( ) );
		
		_allItemsButton.setIndicatorColor ( getResources ( ).getColor (
			R.color.buttonbar_active_indicator ) );
		_allItemsButton.setIndicatorHeight ( (int) getResources ( ).getDimension (
			R.dimen.buttonbar_indicator_height ) );
		
		_bandItemsButton.setIndicatorColor ( getResources ( ).getColor (
			R.color.buttonbar_active_indicator ) );
		_bandItemsButton.setIndicatorHeight ( (int) getResources ( ).getDimension (
			R.dimen.buttonbar_indicator_height ) );
		
		_allItemsButton.setTextColor ( _skinManager.getButtonTextColour ( ) );
		_bandItemsButton.setTextColor ( _skinManager.getButtonTextColour ( ) );
		
		_allItemsButton.setOnClickListener ( this );
		_bandItemsButton.setOnClickListener ( this );
		
		// The button's parent is cast to LinearLayout and given the skin's title-bar colour, so
		// the bar must be the button's direct parent.
		LinearLayout activeBar = (LinearLayout) _bandItemsButton.getParent ( );
		activeBar.setBackgroundColor ( _skinManager.getTitleBarColour ( ) );
		
		// Responses to both requests arrive in onDataRetrieved or onDataRetrievalError.
		_dataManager.requestSocialData ( RequestType.INITIAL );
		_dataManager.requestOfficialTweetsData ( RequestType.INITIAL );
	}
	
	private void initTabletViews ( View view )
	{
		initPhoneViews ( view );
	}
	
	/**
	 * Does nothing until the social model has arrived. Otherwise it sets the footer from hasMore,
	 * shows the list, gives the all-items button the active background and leaves _allItemsButton
	 * not activated, which onRefreshStarted and onMoreRequested read as the all feed being on
	 * screen.
	 */
	private void displayAllSocialItems ( )
	{
		if ( _socialModel != null )
		{
			if ( _socialModel == null )
				_listView.hideLoadingMore ( );
			else if ( _socialModel.hasMore ( ) )
			{
				_listView.showLoadingMore ();
				_listView.enableLoadingMore ( );
			}
			else
				_listView.disableLoadingMore ( );
	
			_emptyLayout.setVisibility ( View.GONE );
			_listView.setVisibility ( View.VISIBLE );
			_adapter.set ( _socialModel.getSocialArrayList ( ) );
			_allItemsButton.setBackgroundColor ( getResources ( ).getColor (
				R.color.buttonbar_active_background ) );
			_bandItemsButton.setBackgroundColor ( Color.TRANSPARENT );
			_bandItemsButton.setActivated ( true );
			_allItemsButton.setActivated ( false );
		}
	}
	
	/**
	 * Shows the band feed, or the empty layout with an emptied adapter when the model is missing
	 * or has no items. It leaves _allItemsButton activated, so later refreshes and pages go to
	 * official tweets.
	 */
	private void displayBandsSocialItems ( )
	{
		
		ArrayList<Social> items = _officialModel != null ? _officialModel.getSocialArrayList ( ) : null;
		if ( _officialModel != null && items != null && items.size ( ) != 0 )
		{
			_emptyLayout.setVisibility ( View.GONE );
			_listView.setVisibility ( View.VISIBLE );
			_adapter.set ( _officialModel.getSocialArrayList ( ) );
		}
		else
		{
			_errorMessage.setVisibility ( View.GONE );
			_emptyLayout.setVisibility ( View.VISIBLE );
			_adapter.set ( new ArrayList<Social> ( ) );
		}


		// The footer is hidden only when there is no model. Paging is enabled when more exist and
		// otherwise disabled.
		if ( _officialModel == null )
			_listView.hideLoadingMore ( );
		else if ( _officialModel.hasMore ( ) )
			_listView.enableLoadingMore ( );
		else
			_listView.disableLoadingMore ( );
			
		
		_bandItemsButton.setBackgroundColor ( getResources ( ).getColor (
			R.color.buttonbar_active_background ) );
		_allItemsButton.setBackgroundColor ( Color.TRANSPARENT );
		_allItemsButton.setActivated ( true );
		_bandItemsButton.setActivated ( false );
	}
	
	/**
	 * Both feeds end here. Any success hides the progress bar and error text before the type picks
	 * a handler, and the button bar appears once any data arrives.
	 */
	@Override
	public void onDataRetrieved(DataType type, APIRequest request, boolean fromCache)
	{
		_progressBar.setVisibility(View.GONE);
		_errorMessage.setVisibility(View.GONE);
		
		// process our social data
		if (type == DataType.SOCIAL)
			onAllDataRetrieved ( type, request, fromCache );
		// process our bands social data
		else if (type == DataType.OFFICIAL_TWEETS)
			onOfficialDataRetrieved ( type, request, fromCache );

        // handle pull to refresh
        if (request.getType() == RequestType.REFRESH)
			_pullToRefreshAttacher.setRefreshComplete();
        _buttonBar.setVisibility ( View.VISIBLE );
	}
	
	private void onAllDataRetrieved (DataType type, final APIRequest request, boolean fromCache)
	{
		// The all-items button is hidden when the social list is null or empty. onRefreshStarted
		// and onMoreRequested require that button to be visible, so the band feed then gets every
		// refresh and page request.
		_socialModel = _dataManager.getSocialData();
		if ( _socialModel.getSocialArrayList() == null || 
			 _socialModel.getSocialArrayList ( ).size ( ) == 0 )
			_allItemsButton.setVisibility ( View.GONE );
		if ( _displayingAll )
			displayAllSocialItems ( );

		_listView.enableLoadingMore ( );
		
		// The one-shot layout check runs for every response except a MORE page from the network.
		// Example: an INITIAL response with 5 rows fills positions 0 to 4. If the last visible
		// position after layout is 5, the list is shown past its last row, so the footer is hidden
		// and paging switched off. Otherwise paging is on unless the model has no more.
		if ( request.getType ( ) != RequestType.MORE || fromCache )
		{
			final ViewTreeObserver vto = _listView.getViewTreeObserver ( );
			vto.addOnGlobalLayoutListener ( new
			ViewTreeObserver.OnGlobalLayoutListener ( )
			{
				@Override
				public void onGlobalLayout()
				{
					if (_listView.getLastVisiblePosition() == _adapter.getCount() && request.getType ( ) == RequestType.INITIAL )
					{
						_listView.hideLoadingMore ();
						_listView.disableLoadingMore ( );
					}
					else 
					{
						_listView.enableLoadingMore();
						if ( ! _socialModel.hasMore ( ) )
							_listView.disableLoadingMore ( );
					}
					
					// Removing itself makes the check run once per response. The list's current
					// observer is asked, since vto is dead once the list was attached after it.
					_listView.getViewTreeObserver ( ).removeGlobalOnLayoutListener(this);
				}
			});
		}
        // A MORE response clears the list's pending page request, so the next scroll can ask
        // again, and paging stays off once hasMore is false.
        if (request.getType() == RequestType.REFRESH)
        {
			_pullToRefreshAttacher.setRefreshComplete();
			_listView.enableLoadingMore();
        }
        else if (request.getType() == RequestType.MORE)
        {
			_listView.setMoreRequestComplete();
			if ( ! _socialModel.hasMore() )
				_listView.disableLoadingMore ( );
        }
	}

	private void onOfficialDataRetrieved(DataType officialTweets, final APIRequest request, boolean fromCache) 
	{

		// For INITIAL responses the band list is drawn only when the band id is 224 or 292, while
		// REFRESH and MORE responses always redraw it. Example: with band id 100, an INITIAL
		// response stores the model but leaves the screen to the all feed.
		_officialModel = _dataManager.getOfficialTweetsData ( );
		// if initial and it's 224's tweets or 292's tweets load them
		if ( ( request.getType ( ) == RequestType.INITIAL && 
					AppSettingsManager.getInstance ( ).getBandId ( ) == 224 ) || 
				AppSettingsManager.getInstance ( ).getBandId ( ) == 292 )
			displayBandsSocialItems ( );
		else if ( request.getType ( ) != RequestType.INITIAL )
			displayBandsSocialItems ( );
		
		// This is the same one-shot layout check as in onAllDataRetrieved, but it reads the
		// official model's hasMore.
		if ( request.getType ( ) != RequestType.MORE || fromCache )
		{
			final ViewTreeObserver vto = _listView.getViewTreeObserver ( );
			vto.addOnGlobalLayoutListener ( new
			ViewTreeObserver.OnGlobalLayoutListener ( )
			{
				@Override
				public void onGlobalLayout()
				{
					if (_listView.getLastVisiblePosition() == _adapter.getCount() && request.getType ( ) == RequestType.INITIAL )
					{
						_listView.hideLoadingMore ();
						_listView.disableLoadingMore ( );
					}
					else 
					{
						_listView.enableLoadingMore();
						if ( ! _officialModel.hasMore ( ) )
							_listView.disableLoadingMore ( );
					}
					
					_listView.getViewTreeObserver ( ).removeGlobalOnLayoutListener(this);
				}
			});
		}
		
        if ( request.getType ( ) == RequestType.REFRESH )
        {
			_pullToRefreshAttacher.setRefreshComplete ( );
			_listView.enableLoadingMore ( );
        }
        else if ( request.getType ( ) == RequestType.MORE )
        {
			_listView.setMoreRequestComplete ( );
			if ( ! _officialModel.hasMore ( ) )
				_listView.disableLoadingMore ( );
        }		
	}


	/**
	 * Any failure stops the progress bar and the refresh spinner.
	 */
	@Override
	public void onDataRetrievalError (DataType type, APIRequest request, APICommunicatorStatus error)
	{
		_progressBar.setVisibility(View.GONE);
		_pullToRefreshAttacher.setRefreshComplete();
		// A failed next page may be asked for again.
		if ( request.getType ( ) == RequestType.MORE )
			_listView.setMoreRequestComplete ( );
		_errorMessage.setTextColor(SkinManager.getInstance().getPrimaryFontColor());
		// Bundle.getInt gives 0 when "type" is absent. The value is compared with
		// DataType.SOCIAL's code to tell which feed failed. Only INITIAL failures show the error
		// text: always for the social feed, and for the official feed only while no social model
		// exists. Refresh and paging failures leave the current list untouched.
		int typeInt = request.getParams ( ).getInt ( "type" );

		if ( request.getType ( ) == RequestType.INITIAL )
			if ( typeInt == DataType.SOCIAL.getType ( ) )
				_errorMessage.setVisibility ( View.VISIBLE );
			else if ( _socialModel == null )
				_errorMessage.setVisibility ( View.VISIBLE );
	}

	@Override
	public void onClick ( View v )
	{
		if ( v.equals ( _allItemsButton ) )
			displayAllSocialItems ( );
		else if ( v.equals( _bandItemsButton ) )
			displayBandsSocialItems ( );
		
		// After a switch the list scrolls back to the first row below any header.
		_listView.setSelectionAfterHeaderView ();
	}

	@Override
	public void onRefreshStarted ( View view )
	{
		// The button state picks the feed to refresh: the social feed when _allItemsButton is not
		// activated and still visible, otherwise the band's official tweets.
		if ( ! _allItemsButton.isActivated ( ) && _allItemsButton.getVisibility ( ) == View.VISIBLE )
			_dataManager.requestSocialData ( RequestType.REFRESH );
		else
			_dataManager.requestOfficialTweetsData ( RequestType.REFRESH );
	}
	
	@Override
	public void onLinkClick(int position, String url)
	{
		// Links open in the in-app browser, which reads the "url" extra.
		Intent i = new Intent ( getActivity ( ), BrowserActivity.class );
		i.putExtra ( "url", url );
		startActivity ( i );
	}

	@Override
	public void onViewClick (int type, int position)
	{
		// type is the clicked child view's id, and position indexes the adapter's current list,
		// which belongs to whichever feed is showing.
		final Social item = _adapter.getItem ( position );
		switch ( type )
		{
			case R.id.social_reply_button:
				Intent reply = new Intent ( getActivity ( ), ComposeActivity.class );
				reply.putExtra ( "type", ComposeFragment.TYPE_TWITTER );
				// The compose screen opens prefilled with the sender's handle. For sender "band"
				// it shows "@band".
				reply.putExtra ( "content", "@" + item.getFromUser ( ) );
				startActivityForResult ( reply, COMPOSE_TWEET_REPLY_REQUESTCODE );
				break;
			case R.id.social_retweet_button:
				Bundle b = new Bundle ( );
				// Long.parseLong throws NumberFormatException if the id string is not a decimal
				// number.
				b.putLong ( 
					"id", Long.parseLong( item.getIdString ( ) ) );
				
				_accountsManager.execute(AccountType.TWITTER, TwitterAccountConnector.ACTION_RETWEET, b);
				break;
			case R.id.social_avatar:
				// The profile opens only when this row is not the one currently slid open in the
				// adapter. The format resource is filled with the sender's name.
				if ( _adapter.getOpenPosition ( ) != position )
				{
					// open the profile page
					Intent i = new Intent ( getActivity ( ), BrowserActivity.class );
					i.putExtra ( "url", 
						String.format (
							getResources ( ).getString (
								R.string.str_fmt_twitter_profile ),
								item.getFromUser ( ) ) );
					startActivity ( i );
				}
				break;
		}
	}

	@Override
	public void onMoreRequested ( )
	{
		// Uses the same feed choice as onRefreshStarted, so paging follows the feed on screen.
		if ( ! _allItemsButton.isActivated ( ) && _allItemsButton.getVisibility ( ) == View.VISIBLE )
			_dataManager.requestSocialData ( RequestType.MORE );
		else
			_dataManager.requestOfficialTweetsData ( RequestType.MORE );
	}
	
	@Override
	public void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult ( requestCode, resultCode, data );
		
		// Both request codes end here and post the returned text as a new tweet. An
		// empty string posts nothing.
		switch ( resultCode )
		{
		case Activity.RESULT_OK:
			String text = data.getStringExtra ( "text" );
			if ( ! text.equals ( "" ) )
			{
				Bundle b = new Bundle ( );
				b.putString ( "text", text );
				
				// Success is reported back through onAccountActionExecuted, which shows the
				// tweet-sent toast.
				_accountsManager.execute(AccountType.TWITTER, TwitterAccountConnector.ACTION_TWEET, b);
			}
			break;
		}		
	}
	
	// account events
	@Override
	public void onAccountConnected(AccountType type) { }

	@Override
	public void onAccountDisconnected(AccountType type) { }

	@Override
	public void onAccountInitialized(AccountType type) { }

	@Override
	public void onAccountConnectionError ( AccountType type) 
	{
	}

	@Override
	public void onAccountActionExecuted(AccountType type, int action, Bundle params) 
	{		
		// Toasts confirm a sent tweet or a retweet. Failures arrive in onAccountActionFailed,
		// which shows nothing.
		if (action == TwitterAccountConnector.ACTION_TWEET)
		{
			String message = getResources ( ).getString ( R.string.str_tweet_sent );
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
		else if (action == TwitterAccountConnector.ACTION_RETWEET)
		{
			String message = getResources ( ).getString ( R.string.str_successfully_retweeted );
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAccountActionFailed(AccountType type, int action, Bundle params) 
	{
	}
}
