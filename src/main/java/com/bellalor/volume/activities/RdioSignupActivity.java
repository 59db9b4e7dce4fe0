/*
 * Shows a dialog-style Rdio signup prompt that either sends the user to the accounts screen or
 * opens a browser on a fixed signup URL. Either choice calls finish(), so the overridden finish()
 * plays a random drop animation on every exit. The prompt slides down on entry. Analytics start
 * and stop are tied to onStart and onStop.
 */
package com.bellalor.volume.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;

import com.google.analytics.tracking.android.EasyTracker;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

public class RdioSignupActivity extends BaseActivity {
	////////////////////////////////////////////////////////////////////////////
	// Setup
	////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "RdioSignupActivity";
	
	////////////////////////////////////////////////////////////////////////////
	// Initialization Methods
	////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.activity_rdio_signup);
	    
	    // Taps outside the dialog window are ignored, so the user has to pick one of the two
	    // actions.
	    setFinishOnTouchOutside(false);
	    
	    if (getVolumeApplication().isPhone()) {
	    	// On phones the window width is the screen width minus four default paddings, for
	    	// example 1080 − 4 × 16 = 1016 pixels; the height wraps the content.
	    	getWindow().setLayout((int) (VolumeApplication.getScreenWidth() - (getResources().getDimension(R.dimen.default_padding) * 4)), LayoutParams.WRAP_CONTENT);
	    }
	    
	    // Tint the title bar artwork with the skin's title bar text colour.
	    Drawable titleDrawable = getResources().getDrawable(R.drawable.rdio_titlebar);
	    setColorFilter(titleDrawable, SkinManager.getInstance().getTitleBarTextColour());
	    
	    overridePendingTransition(R.anim.slide_in_down, 0);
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
	
    ////////////////////////////////////////////////////////////////////////////
    // UI Interaction Handlers
    ////////////////////////////////////////////////////////////////////////////
	public void launchAccounts() {
		Intent i = new Intent(this, AccountsActivity.class);
		startActivity(i);
		
		// Finishing after the launch keeps this prompt off the back stack, so Back from the next
		// screen skips it.
		finish();
	}
	
	public void launchSignup() {
		Intent i = new Intent(this, BrowserActivity.class);

		i.putExtra("url", "http://click.linksynergy.com/fs-bin/click?id=YOUR_AFFILIATE_ID&offerid=221756.10000023&type=3&subid=0");
		
		startActivity(i);
		
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// The exit animation is set after super.finish() so it replaces the default close
		// transition.
		overridePendingTransition(0, Utilities.getRandomDropAnimation());
	}
}
