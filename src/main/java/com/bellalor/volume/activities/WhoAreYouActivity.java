/*
 * Shows a dialog-style account picker and routes each connector's activity result to
 * AccountsManager, tagged with its account type. An optional "close_on_connect_type" extra holds
 * an AccountType ordinal. It is exposed through getCloseOnConnectType, and onCloseTypeConnected
 * uses it to decide whether to set RESULT_OK before closing. The window background is tinted with
 * the skin colour. Outside taps are ignored, and exits play a random drop animation.
 */
package com.bellalor.volume.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.facebook.Session;
import com.bellalor.volume.accounts.EmailAccountConnector;
import com.bellalor.volume.accounts.FacebookActivityResult;
import com.bellalor.volume.accounts.PhoneNumberAccountConnector;
import com.bellalor.volume.enums.AccountType;
import com.bellalor.volume.managers.AccountsManager;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

public class WhoAreYouActivity extends BaseActivity {
	////////////////////////////////////////////////////////////////////////////
	// Setup
	////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "WhoAreYouActivity";
	
	////////////////////////////////////////////////////////////////////////////
	// Fields and Constants
	////////////////////////////////////////////////////////////////////////////
	private AccountsManager _accountsManager;
	private int _closeOnConnectType = -1;
	
	////////////////////////////////////////////////////////////////////////////
	// Initialization Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_whoareyou);
		_accountsManager = AccountsManager.getInstance();

		Drawable background = getResources().getDrawable(R.drawable.dialog_background_transparent);
		// SRC_ATOP keeps the drawable's transparency but replaces its colour with the skin
		// background colour.
		background.setColorFilter(SkinManager.getInstance().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
		
		// The default of -1 marks that no close-on-connect type was requested.
		_closeOnConnectType = getIntent().getIntExtra("close_on_connect_type", -1);
		
		getWindow().setBackgroundDrawable(background);

		init();

		setFinishOnTouchOutside(false);

		overridePendingTransition(R.anim.slide_in_down, 0);
	}

	private void init() {
	}
	
	public AccountType getCloseOnConnectType() {
		// The extra is treated as an enum ordinal, for example 0 maps to the first AccountType. A
		// value outside the enum's range would throw ArrayIndexOutOfBoundsException here.
		return _closeOnConnectType == -1 ? null : AccountType.values()[_closeOnConnectType];
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EmailAccountConnector.REQUEST_CODE) {
			// A cancelled email or phone connector is still forwarded as RESULT_OK, but with null
			// data, so AccountsManager detects cancellation from the missing data.
			if (resultCode == RESULT_CANCELED) {
				_accountsManager.onActivityResult(this, AccountType.EMAIL, RESULT_OK, null);
			} else {
				_accountsManager.onActivityResult(this, AccountType.EMAIL, RESULT_OK, data);
			}
		} else if (requestCode == PhoneNumberAccountConnector.REQUEST_CODE) {
			if (resultCode == RESULT_CANCELED) {
				_accountsManager.onActivityResult(this, AccountType.PHONE, RESULT_OK, null);
			} else {
				_accountsManager.onActivityResult(this, AccountType.PHONE, RESULT_OK, data);
			}
		} else if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			// Results with this code are wrapped whole, including the real resultCode, and
			// forwarded as FACEBOOK.
			FacebookActivityResult result = new FacebookActivityResult(requestCode, resultCode, data);
			
			_accountsManager.onActivityResult(this, AccountType.FACEBOOK, RESULT_OK, result);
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
	
	public void onCloseTypeConnected() {
		// A result is set only when a close type was given; otherwise the caller receives the
		// default result.
		if (_closeOnConnectType != -1) {
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
		}
		
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, Utilities.getRandomDropAnimation());
	}
}
