/*
 * Shows the comments on one event or news item, whose type and id come from the launching intent.
 * The action bar, icons and pull-to-refresh header are tinted with the skin colours. A now-playing
 * bar is shown only while the player is playing. The compose menu item opens ComposeActivity when
 * a Facebook or Twitter account is connected, and the accounts screen otherwise. When composed
 * text comes back, a background thread downloads the chosen account's profile image and posts a
 * multipart comment with the name and location. This activity is the API listener: a response
 * reloads the comments fragment, and either outcome stops the refresh spinner.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.bellalor.volume.constants.APIConstants;
import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.enums.RequestType;
import com.bellalor.volume.fragment.CommentsFragment;
import com.bellalor.volume.fragment.NowPlayingFragment;
import com.bellalor.volume.interfaces.APICommunicatorListener;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.PlayerManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.network.APICommunicator;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.network.APIResponse;
import com.bellalor.volume.network.multipart.ImageBytesPart;
import com.bellalor.volume.network.multipart.MultipartEntity;
import com.bellalor.volume.network.multipart.StringPart;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class CommentsActivity extends BaseActivity implements PullToRefreshAttacher.HeaderViewListener, APICommunicatorListener
{
	private NowPlayingFragment _nowPlayingFragment;
	private PlayerManager _playerManager;
	private SkinManager _skinManager;
	private AccountsManager _accountsManager;
	private ActionBar _actionBar;
	private PullToRefreshAttacher _pullToRefreshAttacher;
	private CommentsFragment _commentsFragment;

	/**
	 * _type picks whether the comment is filed under event_id or news_id in sendComment. _itemId
	 * is the id sent under that key.
	 */
	private int _type;
	private String _itemId;

	private static final int COMPOSE_REQUEST_CODE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);

		init();

		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out);
	}

	private void init()
	{
		_accountsManager = AccountsManager.getInstance();
		_skinManager = SkinManager.getInstance();
		getWindow().setBackgroundDrawable(new ColorDrawable(_skinManager.getBackgroundColor()));

		// A missing "type" extra defaults to 0, which sendComment treats as a news item unless it
		// equals CommentsFragment.TYPE_EVENT.
		_type = getIntent().getIntExtra("type", 0);
		_itemId = getIntent().getStringExtra("id");

		// Retrieve our comments fragment
		_commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentById(R.id.comments_fragment);

		// Setup and retrieve our now playing handle
		_playerManager = PlayerManager.getInstance();
		_nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_now_playing);
		_nowPlayingFragment.setBackgroundDrawable(_skinManager.getTitleBarDrawable());
		_nowPlayingFragment.setTextColor(_skinManager.getTitleBarTextColour());
		// The bar starts hidden, and onResume decides whether to show it. This call uses
		// _commentsFragment's view, so the fragment must be looked up first.
		hideNowPlaying();

		// Setup action bar
		_actionBar = getActionBar();
		_actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		_actionBar.setDisplayHomeAsUpEnabled(true);
		_actionBar.setBackgroundDrawable(_skinManager.getTitleBarDrawable());

		Drawable icon = getResources().getDrawable(R.drawable.comment_bubble);
		setColorFilter(icon, _skinManager.getTitleBarTextColour());
		_actionBar.setIcon(icon);

		// The up arrow is replaced with a tinted one only on API levels above KitKat. Older levels
		// keep the default indicator.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			Drawable upArrow = getResources().getDrawable(R.drawable.actionbar_back);
			setColorFilter(upArrow, _skinManager.getTitleBarTextColour());
			_actionBar.setHomeAsUpIndicator(upArrow);
		}

		// Style the system action bar title, if it can be found
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		// getIdentifier returns 0 when no such system id exists, so only a positive id is looked
		// up in the view tree.
		if(titleId > 0)
		{
			TextView actionBarTitle = (TextView) findViewById(titleId);
			if(actionBarTitle != null)
			{
				actionBarTitle.setTypeface(actionBarTitle.getTypeface(), Typeface.BOLD);
				actionBarTitle.setTextColor(_skinManager.getTitleBarTextColour());
			}
		}

		PullToRefreshAttacher.Options options = new PullToRefreshAttacher.Options();
		options.headerLayout = R.layout.pull_to_refresh_header;
		// Creates the attacher with the custom header layout. Registering this activity as the
		// header listener is what makes onStateChanged fire.
		_pullToRefreshAttacher = PullToRefreshAttacher.get(this, options);
		_pullToRefreshAttacher.setHeaderViewListener(this);

		DefaultHeaderTransformer transformer = (DefaultHeaderTransformer) _pullToRefreshAttacher.getHeaderTransformer();
		transformer.setProgressBarColor(_skinManager.getPrimaryFontColor());

		// Get the action bar refresh text title so we can change its color
		TextView title = (TextView) findViewById(R.id.ptr_text);
		// The header text view may not be in the hierarchy yet, so it is only recoloured when
		// found.
		if(title != null)
		{
			title.setTextColor(_skinManager.getTitleBarTextColour());
		}

		// Hand our pull to refresh attacher to the comments fragment
		CommentsFragment commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentById(R.id.comments_fragment);
		// This is the same fragment held in _commentsFragment. The fragment needs the attacher to
		// drive its own pull-to-refresh list.
		commentsFragment.setPullToRefreshAttacher(_pullToRefreshAttacher);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The playing state is checked on every resume, so the bar follows playback started or
		// stopped on other screens.
		if(_playerManager.isPlaying())
			showNowPlaying();
		else
			hideNowPlaying();
	}

	private void showNowPlaying()
	{
		// Initialize now playing fragment
		_nowPlayingFragment.attachToPlayerManager();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(_nowPlayingFragment);
		// commitAllowingStateLoss lets this run even after the activity state is saved, at the
		// cost of the change being lost if the activity is restored.
		ft.commitAllowingStateLoss();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _commentsFragment.getView().getLayoutParams();
		// The bottom margin equals the now-playing bar height, so the comment list is not hidden
		// under the bar. hideNowPlaying sets it back to 0.
		params.bottomMargin = (int) getResources().getDimension(R.dimen.now_playing_bar_height);
		_commentsFragment.getView().setLayoutParams(params);
	}

	private void hideNowPlaying()
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(_nowPlayingFragment);
		ft.commitAllowingStateLoss();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) _commentsFragment.getView().getLayoutParams();
		params.bottomMargin = 0;
		_commentsFragment.getView().setLayoutParams(params);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.comments, menu);

		Drawable composeIcon = getResources().getDrawable(R.drawable.compose);
		setColorFilter(composeIcon, _skinManager.getTitleBarTextColour());
		// This assumes the compose action is the first item in the comments menu resource.
		menu.getItem(0).setIcon(composeIcon);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;

			case R.id.menu_compose:
				launchComposeComment();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public PullToRefreshAttacher getPullToRefreshAttacher()
	{
		return _pullToRefreshAttacher;
	}

	private void launchComposeComment()
	{
		// Either connected account is enough to compose. Without one, the accounts screen opens so
		// the user can connect first, and no result is awaited.
		if(_accountsManager.isConnected(AccountType.FACEBOOK) || _accountsManager.isConnected(AccountType.TWITTER))
		{
			Intent intent = new Intent(this, ComposeActivity.class);
			startActivityForResult(intent, COMPOSE_REQUEST_CODE);
		}
		else
		{
			Intent intent = new Intent(this, AccountsActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for other request codes, or a cancelled compose, are ignored.
		if(requestCode == COMPOSE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			// Retrieve new geoloc if we have it
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Passing false lets a disabled provider be chosen, so getLastKnownLocation may return
			// null. The code below handles that case.
			String provider = locationManager.getBestProvider(criteria, false);
			Location location = locationManager.getLastKnownLocation(provider);

			AccountType type;
			// Twitter wins when both accounts are connected. If neither is connected anymore,
			// nothing is sent.
			if(_accountsManager.isConnected(AccountType.TWITTER)) {
				type = AccountType.TWITTER;
			}
			else if(_accountsManager.isConnected(AccountType.FACEBOOK)) {
				type = AccountType.FACEBOOK;
			}
			else {
				return;
			}

			// Without a location, the comment is sent with 0 for both latitude and longitude, and
			// the push alias is left unchanged.
			double latitude = 0;
			double longitude = 0;
			if(location != null)
			{
				// Update latitude & longitude if we have it
				latitude = location.getLatitude();
				longitude = location.getLongitude();

				// Update the push alias with the location
				PushManager.shared().setAlias(String.format(getResources().getString(R.string.str_fmt_urbanairship_alias), latitude, longitude));
			}

			// Send comment
			sendComment(data.getStringExtra("text"), _accountsManager.getUsername(type), latitude, longitude, _accountsManager.getProfileImageUrl(type), String.valueOf(_accountsManager.getUserId(type)));
		}
	}

	private void sendComment(final String commentText, final String username, final double lat, final double lon, final String imageUrl, final String userId)
	{
		// The spinner starts before the background work. It stops in onAPICommunicationResponse or
		// onAPICommunicationError, including after an avatar download failure.
		_pullToRefreshAttacher.setRefreshing(true);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					URL url = new URL(imageUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// The whole profile image is read into memory before the request is built,
					// because it is sent as a byte part.
					byte[] imageBytes = Utilities.readBytes(is);

					MultipartEntity reqEntity = new MultipartEntity();
					reqEntity.addPart(new StringPart("data[Comment][comment]", commentText));
					reqEntity.addPart(new StringPart("data[Comment][name]", username));
					reqEntity.addPart(new StringPart("data[Comment][lat]", String.valueOf(lat)));
					reqEntity.addPart(new StringPart("data[Comment][lon]", String.valueOf(lon)));

					// Only an exact match with CommentsFragment.TYPE_EVENT files the comment under
					// event_id. Any other type goes under news_id.
					if(_type == CommentsFragment.TYPE_EVENT)
					{
						reqEntity.addPart(new StringPart("data[Comment][event_id]", _itemId));
					}
					else
					{
						reqEntity.addPart(new StringPart("data[Comment][news_id]", _itemId));
					}

					// The avatar is always labelled with the fixed file name and a PNG content
					// type, whatever format the downloaded image actually has.
					reqEntity.addPart(new ImageBytesPart("data[Comment][upload]", imageBytes, "noAvatar.png", "image/png"));

					APICommunicator communicator = new APICommunicator(DataType.COMMENT);
					// This activity receives the outcome through the APICommunicatorListener
					// methods below.
					communicator.setListener(CommentsActivity.this);
					APIRequest request = new APIRequest(APICommunicator.REQUEST_TYPE_POST, APIConstants.POST_COMMENT_URL, RequestType.INITIAL, null, null);
					request.setMultipartEntity(reqEntity);
					communicator.query(request);

				}
				catch(MalformedURLException e)
				{
					// TODO: SHOW ERROR / RETRY UI
					e.printStackTrace();
					// Both URL and I/O failures end in onAvatarError, so the spinner never stays
					// on after a failed image download.
					onAvatarError();
				}
				catch(IOException e)
				{
					// TODO: SHOW ERROR / RETRY UI
					e.printStackTrace();
					onAvatarError();
				}
			}
		});
		thread.start();
	}

	/**
	 * Without the account's picture nothing is sent, so the spinner stops as after a failed post.
	 */
	private void onAvatarError()
	{
		// Moves the error handling to the UI thread, because this method is called from the
		// background sender thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onAPICommunicationError(DataType.COMMENT, null, APICommunicatorStatus.IO_ERROR);
			}
		});
	}

	@Override
	public void finish()
	{
		super.finish();
		// These transitions mirror the ones used in onCreate: the list slides back out to the
		// right as the previous screen scales in.
		overridePendingTransition(R.anim.scale_in, R.anim.slide_out_right);
	}

	@Override
	public void onStateChanged(View headerView, int newState)
	{
		// State 0 blanks the action bar title and state 2 restores it after a short delay. Other
		// states leave the title unchanged.
		if(newState == 0)
		{
			_actionBar.setTitle("");
		}
		else if(newState == 2)
		{
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						// The 250 ms wait runs on a background thread. onPostExecute then sets the
						// title back on the UI thread without blocking it.
						Thread.sleep(250);
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
					_actionBar.setTitle(getResources().getString(R.string.str_comments));
				}

			}.execute();
		}
	}

	@Override
	public void onAPICommunicationResponse(DataType type, APIResponse response)
	{
		// When refresh is requested and a response is received, notify the fragment that it needs
		// to refresh and stop the pull to refresh spinner
		_commentsFragment.onRefreshStarted(null);
		_pullToRefreshAttacher.setRefreshComplete();
	}

	@Override
	public void onAPICommunicationError(DataType type, APIRequest request, APICommunicatorStatus error)
	{
		// On failure the spinner only stops. The list is not reloaded and the composed text is not
		// kept.
		_pullToRefreshAttacher.setRefreshComplete();
	}
}
