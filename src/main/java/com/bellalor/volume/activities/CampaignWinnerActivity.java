/*
 * Shows a prize-won window styled as a dialog, built like the campaign info window. The prize
 * arrives as a serialized byte array in the "prize" extra, and the window closes at once if that
 * cannot be turned back into a Prize. Helper methods open the compose screen for a tweet or a
 * Facebook post, or the account connection screen, each under its own request code.
 * onActivityResult forwards non-empty composed text to the accounts manager as a tweet or a status
 * update. It also passes Facebook authorization results to the same manager.
 */
package com.bellalor.volume.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;

import com.bellalor.volume.accounts.FacebookAccountConnector;
import com.bellalor.volume.accounts.FacebookActivityResult;
import com.bellalor.volume.accounts.TwitterAccountConnector;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.fragment.ComposeFragment;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Prize;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;
import com.facebook.Session;

public class CampaignWinnerActivity extends BaseActivity
{
	public static final String TAG = "CampaignWinnerActivity";

	private Prize _prize;

	/**
	 * These request codes tell the results apart in onActivityResult. They must stay distinct from
	 * each other and from Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, or the switch there gets
	 * duplicate case labels and fails to compile.
	 */
	public static final int ACCOUNT_CONNECTED_REQUESTCODE = 0;
	public static final int COMPOSE_TWEET_REQUESTCODE = 1;
	public static final int COMPOSE_FACEBOOK_REQUESTCODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_win);
		setFinishOnTouchOutside(false);

		// Set window size (phones only)
		if(getVolumeApplication().isPhone())
			getWindow().setLayout((int) (VolumeApplication.getScreenWidth() - getResources().getDimension(R.dimen.default_padding) * 4), LayoutParams.WRAP_CONTENT);

		// Background
		Drawable bg = getResources().getDrawable(R.drawable.dialog_background_colored);
		bg.setColorFilter(SkinManager.getInstance().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

		setColorFilter(getResources().getDrawable(R.drawable.close_campaign_winner), SkinManager.getInstance().getTitleBarTextColour());

		// Retrieve prize object from last intent
		byte[] data = getIntent().getByteArrayExtra("prize");
		try
		{
			// Any exception thrown while rebuilding the prize, including a failed cast to Prize,
			// lands in the catch below.
			_prize = (Prize) Utilities.byteArrayToObject(data);
		}
		catch(Exception ex)
		{
			finish();
			// Returning here skips the background and the entry transition, because the window is
			// already finishing.
			return;
		}

		getWindow().setBackgroundDrawable(bg);
		overridePendingTransition(R.anim.slide_in_down, 0);
	}

	public void launchComposeTweetDialog(String content)
	{
		Intent intent = new Intent(this, ComposeActivity.class);
		intent.putExtra("type", ComposeFragment.TYPE_TWITTER);
		intent.putExtra("content", content);
		startActivityForResult(intent, COMPOSE_TWEET_REQUESTCODE);
	}

	public void launchComposeFacebookDialog(String content)
	{
		Intent intent = new Intent(this, ComposeActivity.class);
		intent.putExtra("type", ComposeFragment.TYPE_FACEBOOK);
		intent.putExtra("content", content);
		startActivityForResult(intent, COMPOSE_FACEBOOK_REQUESTCODE);
	}

	public void launchWhoAreYouDialog()
	{
		Intent intent = new Intent(this, WhoAreYouActivity.class);
		intent.putExtra("close_on_connect_type", 0);
		startActivityForResult(intent, ACCOUNT_CONNECTED_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode)
		{
			case COMPOSE_TWEET_REQUESTCODE:
				if(resultCode == Activity.RESULT_OK)
				{
					String tweet = data.getStringExtra("text");
					// Empty text is ignored, so a blank compose result posts nothing.
					if(!tweet.equals(""))
					{
						Bundle b = new Bundle();
						b.putString("text", tweet);
						// The text travels in a Bundle under "text", the key the compose screen
						// also uses for its result.
						AccountsManager.getInstance().execute(AccountType.TWITTER, TwitterAccountConnector.ACTION_TWEET, b);
					}
				}
				break;

			case COMPOSE_FACEBOOK_REQUESTCODE:
				if(resultCode == Activity.RESULT_OK)
				{
					String feed = data.getStringExtra("text");
					if(!feed.equals(""))
					{
						Bundle b = new Bundle();
						b.putString("text", feed);
						AccountsManager.getInstance().execute(AccountType.FACEBOOK, FacebookAccountConnector.ACTION_UPDATE_STATUS, b);
					}
				}
				break;
			// The Facebook SDK reports its login flow under this request code. The original
			// request and result codes travel inside the FacebookActivityResult wrapper, while
			// RESULT_OK is the code passed as an argument.
			case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:// FACEBOOK
				FacebookActivityResult result = new FacebookActivityResult(requestCode, resultCode, data);
				AccountsManager.getInstance().onActivityResult(this, AccountType.FACEBOOK, Activity.RESULT_OK, result);
				break;
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, Utilities.getRandomDropAnimation());
	}
}
