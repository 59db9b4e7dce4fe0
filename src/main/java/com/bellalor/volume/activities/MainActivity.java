/*
 * Runs the app's main screen: a left drawer list whose items swap section fragments into one
 * container, a now-playing bar shown while the player plays, and a pull-to-refresh header on the
 * action bar. Launch extras and opened notifications choose the first section, a message or a
 * prize lookup, and DataManager results come back through onDataRetrieved. Loaded campaigns start
 * beacon region monitoring. Entering the region posts check-ins, and a reply can open a Bluetooth
 * connection that reports or rewrites a beacon's settings. _currentMenuItem and _visibleFragment
 * record the shown section for the menu, result and refresh callbacks.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.estimote.sdk.connection.BeaconConnection;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellalor.volume.adapters.MenuAdapter;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.DynamicAssetType;
import com.bellalor.volume.fragment.AlbumsFragment;
import com.bellalor.volume.fragment.BaseFragment;
import com.bellalor.volume.fragment.BioFragment;
import com.bellalor.volume.fragment.BrowserFragment;
import com.bellalor.volume.fragment.ComposeFragment;
import com.bellalor.volume.fragment.EventsFragment;
import com.bellalor.volume.fragment.NewsFragment;
import com.bellalor.volume.fragment.NotificationsFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.fragment.PopupDialogFragment;
import com.bellalor.volume.fragment.SocialFragment;
import com.bellalor.volume.fragment.VideosFragment;
import com.bellalor.volume.interfaces.BrowserFragmentActivity;
import com.bellalor.volume.interfaces.DataListener;
import com.bellalor.volume.interfaces.PopupDialogCallback;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.managers.AssetManager;
import com.bellalor.volume.managers.DataManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.models.BeaconCheckinModel;
import com.bellalor.volume.models.CampaignsModel;
import com.bellalor.volume.models.PrizeModel;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.objects.Campaign;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.volume.objects.Message;
import com.bellalor.volume.objects.Prize;
import com.bellalor.volume.services.StreamingAudioService;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The class registers itself as its own drawer, item-click, footer-click, pull header, beacon
 * monitoring and data listener, so the callbacks below all run on this one instance and share its
 * fields.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, BrowserFragmentActivity,
															PullToRefreshAttacher.HeaderViewListener, DrawerLayout.DrawerListener,
															View.OnClickListener, BeaconManager.MonitoringListener, DataListener {
 
    /**
     * onCreate checks this extra and finishes the new instance when it is true.
     * onNotificationOpened sets it to false on the intent it sends.
     */
    private static final String LAUNCH_ACTIVITY = "com.bellalor.volume.needs_launch";
    /**
     * Passing this as the in-animation to displayFragment skips setCustomAnimations, so the
     * replace runs without animation.
     */
    private static final int NO_FRAGMENT_ANIMATION = -1;
    private static final int NUM_IMITATE_ADVERTISMENTS = 30;
    private static final int MAX_FAN_UPDATE_RETRIES = 10;
    
    public static final String TAG = "MainActivity";
    
    /**
     * Request code for ComposeActivity. onActivityResult matches on it to forward a successful
     * compose to the social fragment.
     */
    private static final int COMPOSE_TWEET_REQUESTCODE = 0;
    private static final int PURCHASE_OFFER_REQUESTCODE = 100;
    
    private ActionBar _actionBar;
    private DrawerLayout _drawerLayout;
    private ActionBarDrawerToggle _drawerToggle;
    
    private PullToRefreshAttacher _pullToRefreshAttacher;
    /**
     * The section last chosen from the menu. Accounts, prize and giveaway items never become
     * current, so it keeps pointing at the section shown beneath them. It is null until the first
     * section is opened or a user-message push sets it.
     */
    private MenuItem _currentMenuItem;
    /**
     * The fragment last passed to displayFragment. onNotificationOpened casts it to
     * NotificationsFragment when the current controller is notifications, and onActivityResult
     * forwards compose results to it.
     */
    private BaseFragment _visibleFragment;
    private MenuAdapter _menuAdapter;
    
    private FrameLayout _menuHeaderLayout;
    private FrameLayout _menuFooterLayout;
    private ListView _drawerList;
    private RelativeLayout _drawer;
    private LayoutInflater _layoutInflater;
    /**
     * Notification group from the launch intent or from the last opened notification. When it is
     * set at startup, the notifications section is shown first and the drawer stays closed.
     */
    private String _groupId;
    private AccountsManager _accountsManager;
    private FixedARNetworkImageView _menuHeaderImage;
    private FixedARNetworkImageView _menuFooterImage;
    
    private PlayerManager _playerManager;
    private SkinManager _skinManager;
    
    private RelativeLayout _fragmentContainer;
    private NowPlayingFragment _nowPlayingFragment;
    
    private String _welcomeMessage = null;
    
    /**
     * Static, so every instance of this activity shares it. It keeps menu image rebuilding and the
     * footer-placement layout listener from running interleaved.
     */
    private static final Object _menuLock = new Object();
    
    /**
     * Push type and object id from the launch extras "t" and "tid". init acts on them once the
     * menu exists.
     */
    private String _pushType;
    private String _pushObjectTypeId;
    /**
     * Message id that displayUserMessage hands to requestMessageData.
     */
    private String _userMessageId = null;
    /**
     * Set when a prize or user-message push is handled. showCampaignInfoDialog consumes these
     * flags to skip its screen once.
     */
    private boolean _prizePushInitiated = false;
    private boolean _userPushInitiated = false;
    
    /**
     * Held so the MESSAGE data callback can load the fetched HTML into the fragment that asked for
     * it.
     */
    private BrowserFragment _messageFragment;
    
    /**
     * Created only when campaigns exist on API 18 or later, and set back to null by a
     * campaign-stop push. The type "3" handlers check it before stopping.
     */
    private BeaconManager _beaconManager;
    private Region _beaconRegion;
    /**
     * Beacons seen on region entry, one per MAC address. handleBeaconConnectionRequest searches it
     * by major and minor to find a beacon to connect to.
     */
    private Vector<Beacon> _seenBeacons = new Vector<Beacon>();
    private int _beaconAdvertisementCount = 0;
    private BeaconConnection _beaconConnection;
    /**
     * Non-null while a beacon connection is in use. handleBeaconConnectionRequest starts nothing
     * new until a close, error or disconnect callback clears it.
     */
    private Beacon _connectedBeacon;
    /**
     * Set once ranging starts, and reset to null when startRanging fails so that a later call can
     * try again.
     */
    private Region _rangingBeaconRegion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // finish does not return, so the setup below still runs for this instance.
        if (getIntent().getBooleanExtra(LAUNCH_ACTIVITY, false)) {
            finish();
        }
        
        // The platform requires window features to be requested before setContentView and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.activity_main);
        
        _playerManager = PlayerManager.getInstance();
        _skinManager = SkinManager.getInstance();
        _accountsManager = AccountsManager.getInstance(); // This class expects onActivityResults, so we pre-init here
        _layoutInflater = getLayoutInflater();
        
        // Check for push
        Intent intent = getIntent();
        // Extras put on the launch intent by a tapped notification. Any non-null group id sets the
        // pending-notification flag before init, so the menu and the first section reflect it.
        _groupId = intent.getStringExtra("notification_group_id");
        _pushType = intent.getStringExtra("t");
        _pushObjectTypeId = intent.getStringExtra("tid");
        if (_groupId != null) {
        	AppSettingsManager.getInstance().setHasNotification(true);
        }
        // init needs the managers above and the push fields, because it builds the menu and picks
        // the first section from them.
        init();
        
        // Registered before campaign data is requested, because initializeBeaconScanning passes
        // VolumeApplication.getMainActivity() to the beacon manager as both its context and its
        // monitoring listener.
        VolumeApplication.setMainActivity(this);
        
        //check if we're in a campaign...
        DataManager.getInstance().registerCampaignsDataListener(this);
        // Requested after init so that _menuAdapter exists when onDataRetrieved refreshes the menu
        // for CAMPAIGNS.
        DataManager.getInstance().requestCampaignsData();
        
        AssetManager assetManager = AssetManager.getInstance();
        // Pending asset updates open AssetUpdateActivity on top of this activity.
        if (assetManager.hasPendingUpdates()) {
        	Intent updateIntent = new Intent(this, AssetUpdateActivity.class);
        	startActivity(updateIntent);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	//we are receiving from a notification
    	String type = intent.getStringExtra("type");
    	// Only the type extras "2" and "3" are acted on here. A stop is ignored when no beacon
    	// manager exists, since there is then no monitoring to stop.
    	if (type != null) {
    		if (type.equals("2")) {
                handleCampaignStartPush();
    		}
    		else if (type.equals("3") && _beaconManager != null) {
    			handleCampaignStopPush();
    		}
    	}
    	
    }
    
    /**
     * Handles a tapped notification while this activity exists. Campaign start and stop types
     * return early. Otherwise the click is tracked, activities above the bottom of the stack are
     * finished, and the type selects a prize lookup ("0"), a user message ("4") or, with no type,
     * the notifications section for groupId. A type "3" with no beacon manager takes that same
     * path, and other non-null types stop after the stack is trimmed.
     */
    public void onNotificationOpened(String groupId, String type, String objectTypeId) {
    	if (type != null) {
    		if (type.equals("2")) {
                handleCampaignStartPush();
    			return;
    		}
    		else if (type.equals("3") && _beaconManager != null) {
    			handleCampaignStopPush();
    			return;
    		}
    	}
    	
		EasyTracker easyTracker = EasyTracker.getInstance(VolumeApplication.APPLICATION);
  		easyTracker.send(MapBuilder.createEvent("notification_event", "push_clicked", groupId, null).build());
    	
    	//this intent should be bringing up the main activity, so close everything else in between...
    	ArrayList<BaseActivity> activities = VolumeApplication.getActivityStackSnapShot();
    	// The loop counts down to index 1 and leaves the bottom activity of the snapshot open.
    	// With a snapshot of three, indexes 2 and 1 are finished.
    	for(int i = activities.size() - 1; i > 0; i--) {
    		activities.get(i).finish();
    	}
    	
    	// if the remaining activity isn't visible, then launch an intent
    	if (activities.size() > 0 && ! activities.get(0).isVisible()){
        	// When the remaining activity is not visible, a single-top intent for this class is
        	// sent through a PendingIntent, so an instance already on top gets onNewIntent. The
        	// false extra keeps onCreate from finishing a newly created one.
        	Intent foregroundIntent = new Intent(this, MainActivity.class);
        	foregroundIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	foregroundIntent.putExtra(LAUNCH_ACTIVITY, false);
        	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, foregroundIntent, 0);
        	try {
				pendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
    	}
    	
    	_groupId = groupId;
        if (type != null) {
        	//let's just retrieve any prize info
        	if (type.equals("0")) {
        		// The prize arrives in onDataRetrieved as PRIZE, which opens the winner screen and
        		// unregisters this listener. The flag makes the next campaign check skip its info
        		// screen.
        		DataManager.getInstance().registerPrizeDataListener(this);
	            DataManager.getInstance().requestPrizeData(objectTypeId);
	            AppSettingsManager.getInstance().setHasUnredeemedPrizes(true);
	            _prizePushInitiated = true;
	            _menuAdapter.notifyDataSetChanged();
        	}
        	//ok, we have a user message
        	else if (type.equalsIgnoreCase("4")) {
        		//update our menu...
        		AppSettingsManager.getInstance().setHasCampaignMessage(true);
        		// The adapter is refreshed after the message flag changes so the menu reflects it.
        		// _currentMenuItem is then pointed at the message entry so later callbacks treat
        		// messages as the shown section.
        		_menuAdapter.notifyDataSetChanged();
        		_userMessageId = objectTypeId;
        		displayUserMessage(R.anim.slide_in_right, R.anim.slide_out_left);
        		_currentMenuItem = _menuAdapter.getItemByController("UserMessagesViewController");
        		_userPushInitiated = true;
        	}
        }
        else {
        	AppSettingsManager.getInstance().setHasNotification(true);
        	_menuAdapter.notifyDataSetChanged();
        	// The cache holds the last group shown; a pushed group is always asked for.
        	DataManager.getInstance().clearCachedData(DataType.NOTIFICATIONS);
        	// The visible fragment is reused only when notifications is already the current
        	// section. Otherwise showSection switches to a new NotificationsFragment.
        	if (_currentMenuItem.getController().equals("notifications")) {
        		NotificationsFragment frag = (NotificationsFragment) _visibleFragment;
        		frag.displayContent(_groupId);
        	}
        	else {
        		showSection("notifications");
        	}
        }
    }
    
    @Override
    protected void onDestroy() {
    	// The player service and the application's main-activity reference are released only on a
    	// real finish, not on a configuration change.
    	if (isFinishing()) {
    		VolumeApplication.stopPlayerService();
    		VolumeApplication.setMainActivity(null);
    	}
    	// The beacon service's binding, a beacon connection and the Bluetooth receiver end with
    	// this activity; a new one starts its own. The receiver is registered only while
    	// Bluetooth was off, and unregisters itself once it comes on.
    	if (_beaconManager != null) {
    		_beaconManager.disconnect();
    	}
    	if (_beaconConnection != null) {
    		_beaconConnection.close();
    	}
    	// unregisterReceiver throws IllegalArgumentException for a receiver that is not
    	// registered, so that case is caught.
    	try {
    		unregisterReceiver(_bluetoothStateReceiver);
    	} catch (IllegalArgumentException e) {
    		// not registered
    	}
    	super.onDestroy();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        
        // Both analytics libraries are told about start and stop in the matching lifecycle
        // callbacks, so their session timing follows this activity's visibility.
        UAirship.shared().getAnalytics().activityStarted(this);
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();

        UAirship.shared().getAnalytics().activityStopped(this);
        EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the drawer indicator match whether the drawer is open.
        _drawerToggle.syncState();
    }
    
    private void init() {
    	// The order matters. The now-playing bar and drawer views are found first, and the action
    	// bar and menu are built before displayInitialFragment, which reads _menuAdapter and sets
    	// titles on _actionBar.
    	getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));
    	
    	// The bar starts hidden. onResume shows it again if the player is playing.
    	initNowPlaying();
    	hideNowPlaying();
    	
    	_drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	_drawer = (RelativeLayout)findViewById(R.id.left_drawer);
    	_drawerList = (ListView) findViewById(R.id.left_drawer_list);
    	
    	// With a skin menu background, the list is made transparent so the image view behind it
    	// shows. Otherwise the list and the whole drawer layout get the plain skin colour.
    	Drawable menuBackgroundDrawable = _skinManager.getMenuBackgroundDrawable();
    	if (menuBackgroundDrawable == null) {
    		_drawerList.setBackgroundColor(_skinManager.getBackgroundColor());
    	}
    	else {
    		_drawerList.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    		ImageView menuBackground = (ImageView) findViewById(R.id.left_drawer_background);
    		menuBackground.setImageDrawable(menuBackgroundDrawable);
    	}
    	
    	// Applies the title bar text colour to the ic_drawer drawable before the toggle is built
    	// with it.
    	setColorFilter(getResources().getDrawable(R.drawable.ic_drawer), _skinManager.getTitleBarTextColour());
    	
		// The overridden drawer callbacks are empty. Options menu refreshes on open and close come
		// from this activity's own drawer listener, which is added below.
		_drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, R.drawable.ic_drawer, 
                R.string.str_drawer_open, R.string.str_drawer_close) {
    		
			@Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        
        if (menuBackgroundDrawable == null) {
        	_drawerLayout.setBackgroundColor(_skinManager.getBackgroundColor());
        }
        _drawerLayout.setDrawerShadow(R.drawable.right_shadow, Gravity.LEFT);
        
        _drawerLayout.setDrawerListener(_drawerToggle);
        
        // A prize push at launch starts the prize lookup here, and its result opens the winner
        // screen from onDataRetrieved. A user-message push waits for handlePush, which runs after
        // the menu exists.
        if (_pushType != null) {
	    	//let's just retrieve any prize info
	    	if (_pushType.equals("0")) {
	    		DataManager.getInstance().registerPrizeDataListener(this);
	            DataManager.getInstance().requestPrizeData(_pushObjectTypeId);
	            AppSettingsManager.getInstance().setHasUnredeemedPrizes(true);
	    	}
        }
        
        // Added beside _drawerToggle, the listener set above, which keeps its indicator in step.
        _drawerLayout.addDrawerListener(this);
        _drawerLayout.setFocusableInTouchMode(false);
        
        initActionBar();
        initMenu();
        initPullToRefresh();
        displayInitialFragment();
        
        // A push opens its content. With neither a push nor a notification group, the drawer opens
        // so that the menu is the first thing seen.
        if (_pushType != null) {
        	handlePush();
        }
        else if (_groupId == null) {
			_drawerLayout.openDrawer(Gravity.LEFT);
		}
    }
    
    /**
     * Only type "4" is acted on here. It needs _menuAdapter and _actionBar, so it runs after
     * initMenu and initActionBar. A type "0" push was already handled earlier in init.
     */
    private void handlePush() {
    	if (_pushType.equalsIgnoreCase("4")) {
    		AppSettingsManager.getInstance().setHasCampaignMessage(true);
    		_menuAdapter.notifyDataSetChanged();
    		_userMessageId = _pushObjectTypeId;
    		displayUserMessage(R.anim.slide_in_right, R.anim.slide_out_left);
    		_currentMenuItem = _menuAdapter.getItemByController("UserMessagesViewController");
    	}
    }
    
    /**
     * The now-playing fragment is declared in the layout, so it is looked up rather than added.
     * This must run after setContentView.
     */
    private void initNowPlaying() {
    	_fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
    	_nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_fragment);
    	_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
    	_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
    }
    
    private void initMenu() {
    	ArrayList<MenuItem> menuItems = AppSettingsManager.getInstance().getMenuItems();
        _menuAdapter = new MenuAdapter(this, _skinManager.getPrimaryFontColor(), menuItems);
        
        if (_skinManager.getCustomTypeFace() != null) {
        	_menuAdapter.setTypeface(_skinManager.getCustomTypeFace());
        }
        
        // Inflated against the list for its layout params but not attached. addHeaderView then
        // attaches it as a non-selectable position 0, which moves every menu item's list position
        // up by one.
        _menuHeaderLayout = (FrameLayout) _layoutInflater.inflate(R.layout.header_menu_item, _drawerList, false);
        
        // Inflated with no parent. setMenuFooter attaches it to the drawer, and fixFooterPlacement
        // may move it into the list.
        _menuFooterLayout = (FrameLayout) _layoutInflater.inflate(R.layout.footer_menu_item, null);
        _menuFooterLayout.setOnClickListener(this);
        
        _drawerList.addHeaderView(_menuHeaderLayout, null, false);
        
        setMenuImages();
        
        TextView copyrightTextView = (TextView)_menuFooterLayout.findViewById(R.id.menu_footer_copyright);
        TextView poweredByTextView = (TextView)_menuFooterLayout.findViewById(R.id.menu_footer_powered_by);
        
        copyrightTextView.setText(AppSettingsManager.getInstance().getCopyrightString());
        poweredByTextView.setText(String.format(getResources().getString(R.string.str_fmt_powered_by), AppSettingsManager.getInstance().getApplicationVersion()));
        
        copyrightTextView.setTextColor(SkinManager.getInstance().getTitleBarTextColour());
        poweredByTextView.setTextColor(SkinManager.getInstance().getTitleBarTextColour());

        // The adapter is set after addHeaderView, which older ListView versions require.
        _drawerList.setAdapter(_menuAdapter);
        _drawerList.setOnItemClickListener(this);
       
        // setMenuImages above already reached fixFooterPlacement through setMenuFooter, so this
        // registers a second one-shot layout listener.
        fixFooterPlacement();
    }
    
    private void initActionBar() {
    	_actionBar = getActionBar();
    	_actionBar.setDisplayHomeAsUpEnabled(true);
        _actionBar.setHomeButtonEnabled(true);
        _actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
        _actionBar.setIcon(R.drawable.social);
        
		// The platform's own title view is found by name through the system resources. When the id
		// or the view is absent, the title keeps its default look.
		int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitleId > 0) {
	        TextView title = (TextView) findViewById(actionBarTitleId);
	        if (title != null) {
	        	Typeface skinTypeface = _skinManager.getCustomTypeFace();
	        	if (skinTypeface != null) {
	        		title.setTypeface(skinTypeface,Typeface.BOLD);
	        		title.setTextSize(getResources().getDimension(R.dimen.title_custom_font_size));
	        	}
	        	else {
	        		title.setTypeface(title.getTypeface(),Typeface.BOLD);
	        	}
	            
	        	title.setTextColor(_skinManager.getTitleBarTextColour());
	        }
        }
    }
    
    private void displayInitialFragment() {
    	// Each set flag among notification, unredeemed prize, campaign and campaign message moves
    	// the chosen adapter index on by one. With a notification and a campaign set, getItem(2)
    	// is shown. This is an adapter index, so it carries no header offset.
    	if (_groupId == null) {
            int dynamicShowing = 0;
            if (AppSettingsManager.getInstance().hasNotification()) {
            	dynamicShowing += 1;
            }
            if (AppSettingsManager.getInstance().hasUnredeemedPrizes()) {
            	dynamicShowing += 1;
            }
            if (AppSettingsManager.getInstance().hasCampaign()) {
            	dynamicShowing += 1;
            }
            if (AppSettingsManager.getInstance().hasCampaignMessage()) {
            	dynamicShowing += 1;
            }
            
            MenuItem showItem = _menuAdapter.getItem(dynamicShowing);
            setColorFilter(getResources().getDrawable(showItem.getIconResourceId()), _skinManager.getTitleBarTextColour());
            showSection(showItem.getController());
        }
    	else {
            // With a notification group, the notifications section is opened directly and the flag
            // count above is not used.
            setColorFilter(getResources().getDrawable(R.drawable.notifications), _skinManager.getTitleBarTextColour());
            showSection("notifications");
        }
    }
    
    private void initPullToRefresh() {
    	PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
    	options.headerLayout = R.layout.pull_to_refresh_header;

    	// PullToRefreshAttacher.get ties the attacher to this activity. Fragments can reach it
    	// through getPullToRefreshAttacher.
    	_pullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
    	_pullToRefreshAttacher.setHeaderViewListener(this);
        ((DefaultHeaderTransformer) _pullToRefreshAttacher.getHeaderTransformer()).setProgressBarColor(_skinManager.getPrimaryFontColor());
        
        // findViewById returns null when the header text view is not in the hierarchy, and the
        // colour is then left unchanged.
        TextView pullToRefreshTitle = (TextView) findViewById(R.id.ptr_text);
        if (pullToRefreshTitle != null) {
        	pullToRefreshTitle.setTextColor(_skinManager.getTitleBarTextColour());
        }
    }
    
    public void setMenuImages() {
    	// The header and then the footer are rebuilt under _menuLock, the lock the footer layout
    	// listener also takes, so placement does not run in the middle of a rebuild.
    	synchronized(_menuLock) {
    		AssetManager assetManager = AssetManager.getInstance();
    		setMenuHeader(assetManager);
    		setMenuFooter(assetManager);
    	}
    }
    
    private void setMenuHeader(AssetManager assetManager) {
    	_menuHeaderImage = (FixedARNetworkImageView) _menuHeaderLayout.findViewById(R.id.menu_header_image);
		// Clearing first means a failure below leaves the header empty rather than showing the old
		// image.
		_menuHeaderImage.setImageDrawable(null);
        
        // The downloaded asset takes precedence over the bundled menu_header drawable, and that
        // drawable takes precedence over the hdicon fallback. A null path throws in the File
        // constructor and is caught below.
        String headerPath = assetManager.getAssetPath(DynamicAssetType.MENU_HEADER);
  		try {
  			File headerFile = new File(headerPath);
  			if (headerFile.exists()) {
	        	
	        	ViewGroup.LayoutParams lp = _menuHeaderImage.getLayoutParams();
	        	lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	        	lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        	_menuHeaderImage.setLayoutParams(lp);
	        	Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getAbsolutePath());
  				// The aspect ratio is width over height, so a 600 by 200 image gives 3.0.
  				_menuHeaderImage.setAspectRatio((float)bitmap.getWidth()/(float)bitmap.getHeight());
  				_menuHeaderImage.setPadding(0,0,0,0);
  				_menuHeaderImage.setScaleType(ImageView.ScaleType.FIT_START);
  				_menuHeaderImage.setBitmap(bitmap);
			}
  			else if (getResources().getIdentifier("menu_header", "drawable", getPackageName()) != 0) {
  				Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("menu_header", "drawable", getPackageName()));
  				_menuHeaderImage.setAspectRatio((float)b.getWidth()/(float)b.getHeight());
  				_menuHeaderImage.setBitmap(b);
  				_menuHeaderImage.setPadding(0, 0, 0, 0);
  				_menuHeaderImage.setScaleType(ImageView.ScaleType.FIT_START);
  			}
  			else {
  				// Fallback: the hdicon drawable at a square drawer_icon_size, centred, with an
  				// aspect ratio of 0.0 instead of one taken from the bitmap.
  				Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("hdicon", "drawable", getPackageName()));
  				_menuHeaderImage.setAspectRatio(0.0f);
  				_menuHeaderImage.setBitmap(b);
  				_menuHeaderImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
  				
  				int size = getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
  				ViewGroup.LayoutParams lp = _menuHeaderImage.getLayoutParams();
  	        	lp.width = size;
  	        	lp.height = size;
  	        	_menuHeaderImage.setLayoutParams(lp);
  			}
			
		} catch (Exception e) {
			// This catch is reached when the path is null, when decoding returns null for an
			// unreadable file and the ratio step throws, or when any other step fails. The header
			// then stays cleared.
			Log.e(TAG, "DYNAMIC IMAGE EXCEPTION");
		}
    }
    
    private void setMenuFooter(AssetManager assetManager) {
    	_menuFooterImage = (FixedARNetworkImageView) _menuFooterLayout.findViewById(R.id.menu_footer_image);
		_menuFooterImage.setImageDrawable(null);
		try {
			
			// Uses the same source order as the header. With neither an asset nor a bundled footer
			// image, the footer shows no image and takes the title bar colour as its background.
			String footerPath = assetManager.getAssetPath(DynamicAssetType.MENU_FOOTER);
			File footerFile = new File(footerPath);
			if (footerFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(footerFile.getAbsolutePath());
				_menuFooterImage.setAspectRatio((float)bitmap.getWidth()/(float)bitmap.getHeight());
				_menuFooterImage.setBitmap(bitmap);
				_menuFooterImage.setPadding(0,0,0,0);
				_menuFooterImage.setScaleType(ImageView.ScaleType.FIT_START);
			}
			else if (getResources().getIdentifier("menu_footer", "drawable", getPackageName()) != 0) {
				Bitmap b = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("menu_footer", "drawable", getPackageName()));
				_menuFooterImage.setAspectRatio((float)b.getWidth()/(float)b.getHeight());
				_menuFooterImage.setBitmap(b);
				_menuFooterImage.setPadding(0, 0, 0, 0);
				_menuFooterImage.setScaleType(ImageView.ScaleType.FIT_START);
			}
			else {
				_menuFooterImage.setAspectRatio(0.0f);
				
				//set the footer background
				_menuFooterLayout.setBackgroundColor(_skinManager.getTitleBarColour());
			}
			
		} catch (Exception e) {
			Log.e(TAG, "DYNAMIC MENU FOOTER PROBLEM!");
		}
		
		// RelativeLayout params aligned to the drawer's bottom, because the footer is first placed
		// directly in the drawer.
		RelativeLayout.LayoutParams initParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		_menuFooterLayout.setLayoutParams(initParams);
		
		// add the footer view to the drawer if it doesn't yet have a parent
		if (_menuFooterLayout.getParent() == null) {
			_drawerList.removeFooterView(_menuFooterLayout);
			_drawer.addView(_menuFooterLayout);
		}
		else {
			// An already parented footer is detached from the list footer slot, from the drawer
			// and from any ListView parent before it is added again, because a view that has a
			// parent cannot be added to another.
			_drawerList.removeFooterView(_menuFooterLayout);
			_drawer.removeView(_menuFooterLayout);
			ViewParent parent = _menuFooterLayout.getParent();
			if (parent instanceof ListView) {
				((ListView)parent).removeViewInLayout(_menuFooterLayout);
			}
			_drawer.addView(_menuFooterLayout);
		}
		
		// Placement in the drawer is provisional. The next layout pass decides whether the footer
		// stays pinned or joins the list.
		fixFooterPlacement();
    }


    /**
     * Registers a one-shot global layout listener. Once the header has a measured height, the
     * listener pins the footer to the drawer bottom when every menu item fits above it. Otherwise
     * it adds the footer as a list footer, so it scrolls after the last item.
     */
    private void fixFooterPlacement() {
    		ViewTreeObserver vto = _drawerList.getViewTreeObserver();
		if(vto != null) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					synchronized(_menuLock) {
						// Until the header has a measured height, nothing is done and the listener
						// stays registered for the next layout pass.
						if (_menuHeaderLayout.getMeasuredHeight() != 0) {
							int numMenuItems = _menuAdapter.getCount();
								
							// List positions include the header at 0, so items sit at 1 to count.
							// With 8 items, a last visible position of 8 means the last item is on
							// screen.
							if (_drawerList.getLastVisiblePosition() >= numMenuItems) {
								// The last visible row's bottom is compared with the footer's top.
								// When the row ends at or above the footer, the items and the
								// pinned footer do not overlap, so the footer stays in the drawer.
								if (_drawerList.getChildAt(_drawerList.getLastVisiblePosition() - _drawerList.getFirstVisiblePosition()).getBottom() <= _menuFooterLayout.getTop()) {
									if (_drawerList.getFooterViewsCount() > 0) {
										_drawerList.removeFooterView(_menuFooterLayout);
									}
									if (_menuFooterLayout.getParent() != null && _menuFooterLayout.getParent().equals(_drawer)) {
										_drawer.removeView(_menuFooterLayout);
									}
									
									RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									newParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									_menuFooterLayout.setLayoutParams(newParams);
									_drawer.addView(_menuFooterLayout);
									}
									else {
										// The last row would run under the pinned footer, so the
										// footer is moved into the list with list layout params.
										if (_drawerList.getFooterViewsCount() > 0) {
											_drawerList.removeFooterView(_menuFooterLayout);
										}
										if (_menuFooterLayout.getParent() != null && _menuFooterLayout.getParent().equals(_drawer)) {
											_drawer.removeView(_menuFooterLayout);
										}
										
										AbsListView.LayoutParams newParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
										_menuFooterLayout.setLayoutParams(newParams);
										_drawerList.addFooterView(_menuFooterLayout);
									}
								}
								else {
									// Not every item is visible, so the list scrolls and the
									// footer goes after its last item.
									if (_drawerList.getFooterViewsCount() > 0) {
										_drawerList.removeFooterView(_menuFooterLayout);
									}
									if (_menuFooterLayout.getParent() != null && _menuFooterLayout.getParent().equals(_drawer)) {
										_drawer.removeView(_menuFooterLayout);
									}
									
									AbsListView.LayoutParams newParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
									_menuFooterLayout.setLayoutParams(newParams);
									_drawerList.addFooterView(_menuFooterLayout);
								}
							
								// The listener is removed only after a placement is made, so each
								// call to fixFooterPlacement acts once.
								_drawerList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
						}
					}
				});
		}
    }
    
    private void performCampaignServiceCheck(Campaign campaign) {
    	  	
        EasyTracker easyTracker = EasyTracker.getInstance(this);

    	// Bluetooth Check
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // Check for GPS and Network providers
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Location counts as enabled when either the GPS provider or the network provider is on.
        boolean isLocationEnabled = false;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // At least one provider is enabled
            isLocationEnabled = true;
        } else {
            // Both providers are disabled
            isLocationEnabled = false;
        }
        
        // A device without Bluetooth has no adapter, which counts as Bluetooth off.
        boolean isBluetoothEnabled = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        
        String action = isLocationEnabled ? "ls_launch_check_enabled" : "ls_launch_check_disabled"; 
        // Event labels carry the fan id as a string. The location event is sent before the info
        // screen opens, and the Bluetooth event after it.
        easyTracker.send(MapBuilder.createEvent("campaign_event", action, "" + AppSettingsManager.getInstance().getFanId(), null).build());
        
        // Opens CampaignInfoActivity unless a prize or message push has just been handled.
        showCampaignInfoDialog();
        
        if (isBluetoothEnabled){
            action = "bt_launch_check_enabled";
        }else{
            action = "bt_launch_check_disabled";
            
            // Bluetooth is off, so the receiver is registered to log when it is turned on. It
            // unregisters itself on STATE_ON, and onDestroy catches the case where it never did.
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(_bluetoothStateReceiver, filter);
        }
        
        easyTracker.send(MapBuilder.createEvent("campaign_event", action, "" + AppSettingsManager.getInstance().getFanId(), null).build());
    }
    
    /**
     * Logs only the change to STATE_ON and then unregisters itself. Other states leave it
     * registered.
     */
    private final BroadcastReceiver _bluetoothStateReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
        
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra yields BluetoothAdapter.ERROR, which matches no case.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,BluetoothAdapter.ERROR);
                switch (state) {
                case BluetoothAdapter.STATE_ON:
                    EasyTracker easyTracker = EasyTracker.getInstance(VolumeApplication.APPLICATION);
                    easyTracker.send(MapBuilder.createEvent("campaign_event", "bt_turned_on", "" + AppSettingsManager.getInstance().getFanId(), null).build());
                    MainActivity.this.unregisterReceiver(this);
                    break;
                }
                    
              }
        }
    };
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The now-playing bar is checked against the player on each resume.
    	if (_playerManager.isPlaying()) {
    		showNowPlaying();
    	}
    	else {
    		hideNowPlaying();
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Only a finishing activity stops StreamingAudioService. Pausing for another screen keeps
    	// playback running.
    	if (isFinishing()) {
    		Intent i = new Intent(this, StreamingAudioService.class);
    		stopService(i);
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.main, menu);
        
        // Handle tweet menu item
        // Make sure we're on the social tab... before showing the item...
        if (_currentMenuItem == null || _currentMenuItem.getController().equalsIgnoreCase("social")) {
	        // The compose item shows only on the social section while the drawer is closed. With
	        // no current section it stays hidden.
	        if (_drawerLayout == null || !_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
	        	if (_currentMenuItem == null) {
	        		menu.getItem(0).setVisible(false);
	        	}
	        	else {
		        	Drawable iconDrawable = getResources().getDrawable(R.drawable.new_tweet);
		        	setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		        	menu.getItem(0).setIcon(iconDrawable);
		            menu.getItem(0).setVisible(true);
	        	}
			}
	        else {
	        	menu.getItem(0).setVisible(false);
	        }
        }
        else {
        	menu.getItem(0).setVisible(false);
        }
        
        // Handle Rdio menu item
        if (AppSettingsManager.getInstance().hasRdioEnabled()) {
	        // With the feature enabled, item 1 is shown on the music section, or when no section
	        // is current, only if the AccountType.RDIO account is connected. If it is not
	        // connected, its visibility is left as the menu resource sets it. Other sections hide
	        // it.
	        if (_currentMenuItem == null || _currentMenuItem.getController().equalsIgnoreCase("music")) {
	        	if (AccountsManager.getInstance().isConnected(AccountType.RDIO)) {
		        	Drawable iconDrawable = getResources().getDrawable(R.drawable.rdio_titlebar);
		        	setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		        	menu.getItem(1).setIcon(iconDrawable);
		            menu.getItem(1).setVisible(true);
	        	}
	        }
	        else {
	        	menu.getItem(1).setVisible(false);
	        }
        }
        else {
        	menu.getItem(1).setVisible(false);
        }  
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
    	
    	boolean handled = false;
        // The drawer toggle handles the home button first. Other items run their action and are
        // then still passed to super, whose result is returned.
        if (_drawerToggle.onOptionsItemSelected(item)) {
        	handled = true;
        }
        else {
	        if (item.getItemId() == R.id.menu_compose) {
	        	launchComposeTweetDialog();	
	        }
	        else if (item.getItemId() == R.id.menu_rdio) {
	        	// A connected account opens the accounts screen through showSection. Otherwise the
	        	// signup screen is shown.
	        	if (_accountsManager.isConnected(AccountType.RDIO)) {
	        		showSection("accounts");
	        	}
	        	else {
	        		showRdioSignup();
	        	}
	        }
	        handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    public PullToRefreshAttacher getPullToRefreshAttacher() {
        return _pullToRefreshAttacher;
    }
    
    /**
     * Without a connected Twitter account, the accounts screen opens instead. Otherwise
     * ComposeActivity starts with the content extra from getBandsTwitterHandle, and its result
     * returns through onActivityResult.
     */
    private void launchComposeTweetDialog() {
    	
    	if (!_accountsManager.isConnected(AccountType.TWITTER)) {
    		displayAccounts();
    	}
    	else {
    		Intent intent = new Intent(this, ComposeActivity.class);
        	intent.putExtra("type", ComposeFragment.TYPE_TWITTER);
        	intent.putExtra("content", AppSettingsManager.getInstance().getBandsTwitterHandle());
    		startActivityForResult(intent, COMPOSE_TWEET_REQUESTCODE);
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Back first opens the drawer. It leaves only when the drawer is already open.
    	if (!_drawerLayout.isDrawerOpen(Gravity.LEFT)) {
    		_drawerLayout.openDrawer(Gravity.LEFT);
    	}
    	else {
    		//don't prompt the user to exit while campaign data is loaded
        	if (DataManager.getInstance().getCampaignsData() != null) {
        		// moveTaskToBack keeps this activity, and the campaign work it holds, running in
        		// the background instead of finishing it.
        		moveTaskToBack(true);
        	}
        	else {
	    		// Otherwise a yes/no dialog asks before finishing. Choosing no does nothing.
	    		PopupDialogFragment dialogFragment = new PopupDialogFragment();
	    		dialogFragment.build(PopupDialogFragment.TYPE_TWO_BUTTONS, R.string.str_yes, R.string.str_no, R.string.popup_exit_title, R.string.popup_exit_message);
	    		dialogFragment.setCallback(new PopupDialogCallback() {
					
					@Override
					public void onPositiveClick() {
						finish();						
					}
					
					@Override
					public void onNegativeClick() {
						//do nothing...
					}
				});
	    		dialogFragment.show(getSupportFragmentManager(), "EXIT_DIALOG");
    		}
    	}
    }

	/**
	 * Returns the URL of the current menu item, as BrowserFragmentActivity declares.
	 */
	@Override
	public String getCurrentUrl() {
		return _currentMenuItem.getURL();
	}
	
	public String getNotificationGroupId() {
		return _groupId;
	}

	/**
	 * Finds the first adapter item whose controller matches, ignoring case, and opens it through
	 * onItemClick with position i + 1, matching the header offset that onItemClick removes. An
	 * unknown controller does nothing.
	 */
	public void showSection(String controller) {
		
		if (controller.equals("notifications")) {
			// Setting the adapter again makes the list rebuild all its rows before notifications
			// opens.
			_drawerList.setAdapter(_menuAdapter);
		}
		
		int numMenuItems = _menuAdapter.getCount();
		for (int i = 0; i < numMenuItems; i++) {
			MenuItem curMenuItem = _menuAdapter.getItem(i);
			if (curMenuItem.getController().equalsIgnoreCase(controller) 	) {
				onItemClick(null, null, i+1, 0);
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts the header row as 0, so adapter item i arrives as i + 1.
		MenuItem menuItem = _menuAdapter.getItem(position-1);
		String controller = menuItem.getController();
		
		_drawerLayout.closeDrawers();
		
		// Choosing the current section again only closes the drawer.
		if (menuItem.equals(_currentMenuItem) == false) {
			
			// The accounts menu item is a little bit of a special case.
			// when it's clicked on (from the menu) that section should behave
			// more like a popup than an actual fragment.  When a user is
			// redirected to the accounts screen from touching something
			// that needs one connected, we don't want the user to go back
			// to that accounts section by pressing the back button.
			if (!menuItem.getController().equalsIgnoreCase("accounts") 
					&& !menuItem.getController().equalsIgnoreCase("PrizeViewController")
					&& !menuItem.getController().equalsIgnoreCase("InVenueGiveawayViewController")) {
				_currentMenuItem = menuItem;
			}
		
			if (controller.equalsIgnoreCase("social")) {
				displaySocial(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("merch")) {
				displayMerch(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("music")) {
				displayMusic(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("videos")) {
				displayVideos(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("accounts")) {
				// Accounts opens a separate activity and returns before the title and analytics
				// updates below.
				displayAccounts();
				return;
			}
			else if (controller.equalsIgnoreCase("events")) {
				displayEvents(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("news")) {
				displayNews(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("bio")) {
				displayBio(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("notifications")) {
				displayNotifications(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else if (controller.equalsIgnoreCase("PrizeViewController")) {
				// A prize from the last prize lookup takes precedence. Otherwise the first
				// unredeemed prize from the fan-update data is shown, and when there is none,
				// nothing opens.
				PrizeModel prizeModel = DataManager.getInstance().getPrizeData();
				if (prizeModel != null) {
					Prize prize = prizeModel.getPrize();
					if (prize != null) {
						displayPrizeWinnerDialog(prize);
						return;
					}
				}
				
				ArrayList<Prize> prizes = DataManager.getInstance().getFanUpdateData().getUnredeemedPrizes();
				if (prizes != null && prizes.size() > 0) {
					displayPrizeWinnerDialog(prizes.get(0));
				}
				return;
			}						
			else if (controller.equalsIgnoreCase("InVenueGiveawayViewController")) {
				// The giveaway item reopens the campaign info screen, subject to the push skip in
				// showCampaignInfoDialog.
				showCampaignInfoDialog();
				return;
			}
			else if (controller.equalsIgnoreCase("UserMessagesViewController")) {
				displayUserMessage(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else {
				displayCustom(menuItem.getURL(), R.anim.slide_in_right, R.anim.slide_out_left);
			}
			
			// Send google analytic event
			Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));
								
			// The screen-view hit is built by hand: "&t" is the hit type and "&cd" is the screen
			// name, taken from the menu title.
			HashMap<String, String> hitParameters = new HashMap<String, String>();
		    hitParameters.put("&t", "appview");
		    hitParameters.put("&cd", menuItem.getTitle());

		    tracker.send(hitParameters);
	    
		    _actionBar.setTitle(menuItem.getTitle());
			// Rebuilds the options menu so the compose and account buttons match the new section.
			invalidateOptionsMenu();
			
		    
		}
	}
	

	/**
	 * Each display method tints its own icon with the title bar text colour, sets it on the action
	 * bar and hands a new fragment to displayFragment. The title itself is set by onItemClick.
	 */
	private void displayNotifications(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.notifications);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		NotificationsFragment notificationsFragment = new NotificationsFragment();
		displayFragment(notificationsFragment, inAnimationId, outAnimationId);
	}
	
	private void displaySocial(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.social);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		SocialFragment socialFragment = new SocialFragment();
		displayFragment(socialFragment, inAnimationId, outAnimationId);
	}
	
	private void displayMerch(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.merch);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		BrowserFragment merchFragment = new BrowserFragment();
		displayFragment(merchFragment, inAnimationId, outAnimationId);
	}

	private void displayNews(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.news);
        setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
        _actionBar.setIcon(iconDrawable);
		
		NewsFragment newsFragment = new NewsFragment();
		displayFragment(newsFragment, inAnimationId, outAnimationId);
	}

	private void displayEvents(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.events);
        setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
        _actionBar.setIcon(iconDrawable);

		EventsFragment eventsFragment = new EventsFragment();
		displayFragment(eventsFragment, inAnimationId, outAnimationId);
	}

	private void displayVideos(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.videos);
        setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
        _actionBar.setIcon(iconDrawable);
		
		VideosFragment videosFragment = new VideosFragment();
		displayFragment(videosFragment, inAnimationId, outAnimationId);
	}
	
	private void displayBio(int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.bio);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		BioFragment bioFragment = new BioFragment();
		displayFragment(bioFragment, inAnimationId, outAnimationId);
	}
	
	/**
	 * After the albums fragment is shown, a user who has the feature enabled but has no connected
	 * AccountType.RDIO account is sent to the signup screen.
	 */
	private void displayMusic(int inAnimationId, int outAnimationId) {
    	Drawable iconDrawable = getResources().getDrawable(R.drawable.songs);
    	setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
    	_actionBar.setIcon(iconDrawable);
        
		AlbumsFragment albumsFragment = new AlbumsFragment();
		displayFragment(albumsFragment, inAnimationId, outAnimationId);
		
		// If Rdio is enabled, and they aren't connected yet
		// then redirect them to the signup screen.
		
		if (!AccountsManager.getInstance().isConnected(AccountType.RDIO) && AppSettingsManager.getInstance().hasRdioEnabled()) {
			showRdioSignup();
		}
	}
	
	private void displayCustom(String url, int inAnimationId, int outAnimationId) {
		Drawable iconDrawable = getResources().getDrawable(R.drawable.globe);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		BrowserFragment customFragment = new BrowserFragment();
		displayFragment(customFragment, inAnimationId, outAnimationId);
	}
	
	/**
	 * Accounts opens as its own activity rather than a fragment, so it does not replace the
	 * current section.
	 */
	private void displayAccounts() {
		Intent intent = new Intent(this, AccountsActivity.class);
		intent.putExtra("close_on_connect_type", -1);
		startActivity(intent);
	}
	
	/**
	 * The prize is serialized to a byte array for the intent extra. If serialization fails, no
	 * screen opens and the failure is dropped.
	 */
	private void displayPrizeWinnerDialog(Prize prize) {
		try {
			Intent intent = new Intent(this, CampaignWinnerActivity.class);
			intent.putExtra("prize", Utilities.objectToByteArray(prize));
			startActivity(intent);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Shows an empty message fragment first and fills it when MESSAGE data arrives in
	 * onDataRetrieved. The request sends the screen width converted to dp, and the fragment hides
	 * its control bar and opens links in new activities.
	 */
	private void displayUserMessage(int inAnimationId, int outAnimationId) {
		_drawerLayout.closeDrawers();
		
		Drawable iconDrawable = getResources().getDrawable(R.drawable.message);
		setColorFilter(iconDrawable, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(iconDrawable);
		
		_actionBar.setTitle(getResources().getString(R.string.str_message));
		_messageFragment = new BrowserFragment();
		_messageFragment.hideControlBar();
		_messageFragment.setOpenLinksInNewActivity(true);
		_messageFragment.setDontShowTitleProgress(true);
		displayFragment(_messageFragment, inAnimationId, outAnimationId);
		
		DataManager.getInstance().registerMessageDataListener(this);
		DataManager.getInstance().requestMessageData(_userMessageId, Utilities.convertPixelsToDp(this,VolumeApplication.getScreenWidth()));
	}
	
	/**
	 * Replaces the whole container with the given fragment, animating unless inAnimationId is
	 * NO_FRAGMENT_ANIMATION, and records it as _visibleFragment. commitAllowingStateLoss lets a
	 * section switch that arrives after state was saved go ahead instead of throwing.
	 */
	private void displayFragment(BaseFragment fragment, int inAnimationId, int outAnimationId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		if (inAnimationId != NO_FRAGMENT_ANIMATION) {
			fragmentTransaction.setCustomAnimations(inAnimationId, outAnimationId);
		}
		fragmentTransaction.replace(R.id.fragment_container, fragment);
		fragmentTransaction.commitAllowingStateLoss();
		_visibleFragment = fragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful compose while social is current is forwarded, and it goes to the
		// visible fragment.
		if (requestCode == COMPOSE_TWEET_REQUESTCODE) {
			if (resultCode == RESULT_OK) {
				if (_currentMenuItem.getController().equalsIgnoreCase("social")) {
					_visibleFragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onStateChanged(View headerView, int state) {
		
		
		// State 0 blanks the action bar title. State 2 restores it from _currentMenuItem after a
		// 250 ms sleep on a background thread, and onPostExecute sets it back on the UI thread.
		// Other states change nothing.
		if (state == 0) {
			_actionBar.setTitle("");
		}
		else if (state == 2) {
			// restore the title shortly after the header goes away
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					_actionBar.setTitle(_currentMenuItem.getTitle());
				}
				
			}.execute();
		}
	}
	
	@Override
	public void onDrawerClosed(View drawerView) {
		// Opening and closing the drawer rebuild the options menu, because onCreateOptionsMenu
		// hides the compose item while the drawer is open.
		invalidateOptionsMenu();
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		invalidateOptionsMenu();
	}
	
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
	}

	@Override
	public void onDrawerStateChanged(int newState) {
        
    }
    
	@Override
	public void onClick(View v) {
		// A footer tap opens the about screen and closes the drawer.
		if (v.equals(_menuFooterLayout)) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			_drawerLayout.closeDrawers();
		}
	}
	
	private void showNowPlaying() {
		// The fragment is attached to the player before it is shown. The content container gets a
		// bottom margin equal to the bar height so content is not drawn under the bar, and
		// hideNowPlaying sets that margin back to 0.
		_nowPlayingFragment.attachToPlayerManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(_nowPlayingFragment);
        transaction.commitAllowingStateLoss();
        
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _fragmentContainer.getLayoutParams();
		lp.bottomMargin = (int) getResources().getDimension(R.dimen.now_playing_bar_height);
		_fragmentContainer.setLayoutParams(lp);
	}
	
	private void hideNowPlaying() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(_nowPlayingFragment);
        transaction.commitAllowingStateLoss();
        
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _fragmentContainer.getLayoutParams();
		lp.bottomMargin = 0;
		_fragmentContainer.setLayoutParams(lp);
	}
	
	public boolean isShowingNowPlaying() {
		return !_nowPlayingFragment.isHidden();
	}
	
	private void showRdioSignup() {
		// Only display the rdio signup dialog if a user isn't connected yet
		if (!AccountsManager.getInstance().isConnected(AccountType.RDIO)) {
			Intent intent = new Intent(this, RdioSignupActivity.class);
			startActivity(intent);
		}
	}
	
	private void showCampaignInfoDialog() {
		// A prize or user-message push sets one of these flags. The next call clears both and
		// skips the info screen once: after a type "0" push, the next campaign check shows nothing
		// and the one after that opens the screen.
		if (_prizePushInitiated || _userPushInitiated) {
			_prizePushInitiated = false;
			_userPushInitiated = false;
		}
		else {
			Intent intent = new Intent(this, CampaignInfoActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
		switch (type) {
			// The listener is dropped after each campaigns delivery, which is why
			// handleCampaignStartPush registers again before requesting.
			case CAMPAIGNS: {
				CampaignsModel campaignsModel = DataManager.getInstance().getCampaignsData();
				ArrayList<Campaign> campaigns = campaignsModel.getCampaignsArrayList();
				// Only a non-empty campaign list sets the campaign flag, refreshes the menu and
				// starts beacon scanning. An empty list just unregisters.
				if (campaigns != null && campaigns.size() > 0) {
					AppSettingsManager.getInstance().setHasCampaign(true);
					_menuAdapter.notifyDataSetChanged();
					initializeBeaconScanning(campaigns);
				}
				DataManager.getInstance().unregisterCampaignsDataListener(this);
			}
			break;
			
			// Opens the winner screen for the fetched prize and stops listening for prizes.
			case PRIZE: {
				PrizeModel prizeModel = DataManager.getInstance().getPrizeData();
				Prize prize = prizeModel.getPrize();
				displayPrizeWinnerDialog(prize);
				
				DataManager.getInstance().unregisterPrizeDataListener(this);
			}
			break;
			
			case MESSAGE: {
				Message message = DataManager.getInstance().getMessageData();
				// A message that arrives with no message fragment is dropped. The listener is
				// removed either way.
				if (_messageFragment != null) {
					_messageFragment.loadContent(message.getHtmlBody());
				}
				DataManager.getInstance().unregisterMessageDataListener(this);
				
			}
			break;
			
			default:
			break;
		}
	}

	@Override
	public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {
		
	}
	
	/**
	 * Clears the cached campaigns so the request fetches fresh data. The CAMPAIGNS branch of
	 * onDataRetrieved then sets the campaign flag and starts beacon monitoring, creating the
	 * beacon manager or reusing the existing one.
	 */
	private void handleCampaignStartPush() {
        // Campaign is starting
        DataManager.getInstance().registerCampaignsDataListener(this);
        DataManager.getInstance().clearCachedData(DataType.CAMPAIGNS);
        DataManager.getInstance().requestCampaignsData();
	}
	
	/**
	 * Clears the cached campaigns and the campaign flag, and refreshes the menu on the UI thread,
	 * where adapter changes must happen. It then stops monitoring, ignoring failures, and
	 * disconnects. Finally it drops the manager so a later start builds a new one.
	 */
	private void handleCampaignStopPush() {
        // Campaign is ending
        DataManager.getInstance().clearCachedData(DataType.CAMPAIGNS);
        
        AppSettingsManager.getInstance().setHasCampaign(false);
        
        // refresh the menu
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				_menuAdapter.notifyDataSetChanged();
			}
		});
		
        try {
        	_beaconManager.stopMonitoring(_beaconRegion);
        }
        catch (Exception e) {
        	// failures while stopping the monitor are ignored
        }
        
        if (_beaconManager != null) {
        	_beaconManager.disconnect();
        }
        _beaconManager = null;
	}
	
	private void initializeBeaconScanning(ArrayList<Campaign> campaigns) {
		// Bluetooth LE needs API 18 (JELLY_BEAN_MR2), so older devices skip both beacon monitoring
		// and the campaign service check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (_beaconManager == null) {
				// Built once and kept across campaign refreshes. The main activity registered in
				// onCreate serves as both its context and its monitoring listener.
				_beaconManager = new BeaconManager(VolumeApplication.getMainActivity());
				_beaconManager.setMonitoringListener(VolumeApplication.getMainActivity());
			}
			
			// Null major and minor make the region match every beacon under the given UUID.
			_beaconRegion = new Region("regionId", "B9407F30-F5F8-466E-AFF9-25556B57FE6D", null, null);
			
			// connect is asynchronous, and monitoring can only start once the service is ready,
			// hence the callback.
			_beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					try {
						_beaconManager.startMonitoring(_beaconRegion);
					} catch (RemoteException e) {
						Log.e(TAG, "Error while starting beacon monitor: " + e.getMessage());
					}
				}
			});
			
			// Only the first campaign is passed. The check logs location and Bluetooth state and
			// shows the campaign info screen.
			performCampaignServiceCheck(campaigns.get(0));
		}
	}
	
	@Override
	public void onExitedRegion(Region region) {
	}

	/** In-App Beacon Discovered */
	@Override
	public void onEnteredRegion(Region region, List<Beacon> beacons) {
		Iterator<Beacon> it = beacons.iterator();
		
		CampaignsModel campaignsModel = DataManager.getInstance().getCampaignsData();
		// Without loaded campaigns there is nothing to match beacons against, so entered beacons
		// are neither cached nor checked in.
		if (campaignsModel != null) {
			ArrayList<Campaign> campaigns = campaignsModel.getCampaignsArrayList();
			if (campaigns != null) {
				while (it.hasNext()) {
					// Cache this beacon for later use
					
					Beacon curBeacon = it.next();
					
					// The beacon is cached even when no campaign matches it, so a later check-in
					// reply can still find it by major and minor.
					cacheBeacon(curBeacon);
					
					// do checkin
					Iterator<Campaign> campaignIterator = campaigns.iterator();
    				
    				// One request is built per entered beacon. Each campaign holding a beacon with
    				// this major and minor adds an indexed beacon_id. With two matches, the keys
    				// are data[BeaconCheckin][0][beacon_id] and data[BeaconCheckin][1][beacon_id].
    				ArrayList<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    				int checkinCount = 0;
    				while (campaignIterator.hasNext()) {
    					Campaign curCampaign = campaignIterator.next();
    					com.bellalor.volume.objects.Beacon foundBeacon = curCampaign.getBeacon(curBeacon.getMajor(), curBeacon.getMinor());
    					if (foundBeacon != null) {
							queryParams.add(new BasicNameValuePair(String.format("data[BeaconCheckin][%d][beacon_id]", checkinCount), String.valueOf(foundBeacon.getId())));
							checkinCount += 1;
    					}
    				}
    				// A beacon that matches no campaign posts nothing.
    				if (queryParams.size() > 0) {
    					// A new listener is registered for every check-in posted. A reply that
    					// asks for an update or for management leads to a Bluetooth connection.
    					DataManager.getInstance().registerBeaconCheckinDataListener(new DataListener() {
							@Override
							public void onDataRetrieved(DataType type, APIRequest apiRequest, boolean fromCache) {
								BeaconCheckinModel checkinModel = DataManager.getInstance().getBeaconCheckinData();
								
								if (checkinModel.requiresUpdate() || checkinModel.requiresManagement()) {
									handleBeaconConnectionRequest(checkinModel);
								}
							}
							@Override
							public void onDataRetrievalError(DataType type, APIRequest apiRequest, APICommunicatorStatus error) {}
    					});
    					
    					DataManager.getInstance().postBeaconCheckin(queryParams);
    				}
				}				
			}
		}
	}
	
	/**
	 * Adds the beacon unless one with the same MAC address, compared ignoring case, is already
	 * cached. The scan is linear, so its cost grows with the number of distinct beacons seen.
	 */
	private void cacheBeacon(Beacon beacon) {
		for (int i = 0; i < _seenBeacons.size(); i++) {
			Beacon curBeacon = _seenBeacons.get(i);
			if (curBeacon.getMacAddress().equalsIgnoreCase(beacon.getMacAddress())) {
				return;
			}
		}
		_seenBeacons.add(beacon);
	}
	
	/**
	 * Connects to at most one beacon at a time. While _connectedBeacon is set, the request is
	 * ignored.
	 */
	private void handleBeaconConnectionRequest(final BeaconCheckinModel checkinModel) {
		if (_connectedBeacon == null) {
			checkinModel.getCampaignBeaconId();
			final int beaconId = checkinModel.getBeaconId();
			final String deviceId = checkinModel.getBeaconName();
			
			// Find this beacon in the cache, based on major/minor
			for (int i = 0; i < _seenBeacons.size(); i++) {
				Beacon curBeacon = _seenBeacons.get(i);
				if (curBeacon.getMajor() == checkinModel.getMajor() && curBeacon.getMinor() == checkinModel.getMinor()) {
					_connectedBeacon = curBeacon;
					break;
				}
			}
			
			// _connectedBeacon is now the first cached beacon with the reply's major and minor.
			// With no match, nothing connects and the request is dropped.
			if (_connectedBeacon != null) {
				
				// Each outcome of this connection clears _connectedBeacon, so the next check-in
				// reply can connect again.
				_beaconConnection = new BeaconConnection(this, _connectedBeacon, new BeaconConnection.ConnectionCallback() {
					
					@Override
					public void onAuthenticated(BeaconConnection.BeaconCharacteristics beaconChars) {
						// An update reports the battery percent and broadcasting power read over
						// the connection. The connection closes here only when no management step
						// follows.
						if (checkinModel.requiresUpdate()) {
							// Submit beacon info to server to update
							DataManager.getInstance().postBeaconInformationUpdate(beaconId, beaconChars.getBatteryPercent(), beaconChars.getBroadcastingPower());
							if (!checkinModel.requiresManagement()) {
								// If no management is required at this time, we can disconnect the 
								// beacon so we don't waste bluetooth usage
								_beaconConnection.close();
								_connectedBeacon = null;
							}
						}
						
						// Management writes the server's pending broadcasting power and reports
						// completion on success. The connection closes whether the write succeeds
						// or fails.
						if (checkinModel.requiresManagement()) {
							// Update beacon information w/ serverside config
							int newPowerLevel = checkinModel.getPendingBroadcastPower();
							_beaconConnection.writeBroadcastingPower(newPowerLevel, new BeaconConnection.WriteCallback() {
								@Override
								public void onSuccess() {
									DataManager.getInstance().postBeaconManagementComplete(beaconId);
									
									// Beacon management connection is now complete, so we disconnect it
									_beaconConnection.close();
									_connectedBeacon = null;
								}
								
								@Override
								public void onError() {
									Log.e(TAG, "BeaconConnection write error");
									_beaconConnection.close();
									_connectedBeacon = null;
								}
							});
						}
					}
					
					@Override
					public void onAuthenticationError() {
						Log.e(TAG, "BeaconConnection onAuthenticationError");
						_connectedBeacon = null;
					}
					
					@Override
					public void onDisconnected() {
						Log.e(TAG, "BeaconConnection onDisconnected");
						_connectedBeacon = null;
					}
				});
				
				// Nothing in the callbacks above runs until authenticate completes and calls back.
				_beaconConnection.authenticate();
			}
		}
	}
	
	/**
	 * Starts ranging once for the reply's beacon. It builds a region from the beacon name, the
	 * same UUID and the beacon's major and minor, and attaches a listener that logs the distance
	 * and proximity of the matching beacon.
	 */
	private void startBeaconRanging(final BeaconCheckinModel checkinModel) {
		if (_rangingBeaconRegion == null) {
			Log.e(TAG, "Starting Beacon Ranging");
			_rangingBeaconRegion = new Region(checkinModel.getBeaconName(), "B9407F30-F5F8-466E-AFF9-25556B57FE6D", checkinModel.getMajor(), checkinModel.getMinor());
	
			_beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					Log.e(TAG, "Service Ready");
					_beaconManager.setRangingListener(new BeaconManager.RangingListener() {
						@Override
						public void onBeaconsDiscovered(Region region, List<Beacon> rangedBeacons) {
    		    
							Beacon curBeacon = null;
							Iterator<Beacon> it = rangedBeacons.iterator();
							// There is no break, so among several ranged beacons with the same
							// major and minor, the last one in the list is logged.
							while (it.hasNext()) {
								Beacon rangedBeacon = it.next();
								if (rangedBeacon.getMajor() == checkinModel.getMajor() && rangedBeacon.getMinor() == checkinModel.getMinor()) {
									curBeacon = rangedBeacon;
								}
							}
							
							if (curBeacon != null) {
								Log.e(TAG, "Distance: " + Utils.computeAccuracy(curBeacon));
								Log.e(TAG, "Proximity: " + Utils.computeProximity(curBeacon).toString());
							}
						}
					});
					
					try {
						_beaconManager.startRanging(_rangingBeaconRegion);
					} catch (RemoteException e) {
						// Cleared so the guard above lets a later call try again.
						_rangingBeaconRegion = null;
					}
				}
			});
		}
	}
}
