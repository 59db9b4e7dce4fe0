/*
 * Shows the account connection screen as a dialog-style window tinted with the skin background
 * colour, and passes the results of email, phone and Facebook sign-in activities to
 * AccountsManager. A caller may put an AccountType ordinal in the close_on_connect_type extra. In
 * that case onCloseTypeConnected sets RESULT_OK before finishing. Touches outside the window are
 * ignored, so the screen closes only through finish.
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

public class AccountsActivity extends BaseActivity {

	public static final String TAG = "AccountsActivity";
	
	private AccountsManager _accountsManager;
	/**
	 * -1 means no close-on-connect type was requested; any other value is an index into
	 * AccountType.values().
	 */
	private int _closeOnConnectType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts);
		
		_accountsManager = AccountsManager.getInstance();
		Drawable d = getResources().getDrawable(R.drawable.dialog_background_transparent);
		// SRC_ATOP recolours only the drawable's opaque pixels and keeps its transparent areas.
		d.setColorFilter(SkinManager.getInstance().getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
		_closeOnConnectType = getIntent().getIntExtra("close_on_connect_type", -1);
		
		getWindow().setBackgroundDrawable(d);
		setFinishOnTouchOutside(false);
		
		overridePendingTransition(R.anim.slide_in_down, 0);
	}
	
	public AccountType getCloseOnConnectType() {
		// Maps the stored ordinal back to the enum, e.g. 2 gives AccountType.values()[2] and -1
		// gives null; an index past the enum's length throws ArrayIndexOutOfBoundsException.
		return _closeOnConnectType == -1 ? null : AccountType.values()[_closeOnConnectType];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == EmailAccountConnector.REQUEST_CODE) {
			// The manager is always given RESULT_OK; a cancelled email sign-in is passed as null
			// data instead of a cancel code.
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
			// Wraps the original request and result codes with the data, since the code passed
			// alongside is always RESULT_OK.
			FacebookActivityResult r = new FacebookActivityResult(requestCode, resultCode, data);
			_accountsManager.onActivityResult(this, AccountType.FACEBOOK, RESULT_OK, r);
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
    	// Without a requested type no result is set, so the caller gets the platform default of
    	// RESULT_CANCELED.
    	if (_closeOnConnectType != -1) {
	    	Intent i = new Intent();
	    	setResult(RESULT_OK, i);
    	}
    	finish();
    }

	@Override
    public void finish() {
    	super.finish();
    	// Only an exit animation is given, taken from Utilities.getRandomDropAnimation; the
    	// revealed screen gets no enter animation.
    	overridePendingTransition(0, Utilities.getRandomDropAnimation());
    }
}
