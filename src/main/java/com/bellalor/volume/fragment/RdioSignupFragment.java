/*
 * Shows the sign-up screen with three buttons: cancel, sign in and try free. Both phone and tablet
 * layouts run the same setup, which tints the title bar and wires each button to onClick. Clicks
 * are handed to the hosting activity.
 */
package com.bellalor.volume.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellalor.volume.activities.RdioSignupActivity;
import com.bellalor.wil.R;

public class RdioSignupFragment extends BaseFragment implements
View.OnClickListener
{
	private ImageButton			_cancelButton;
	private Button				_signInButton;
	private Button				_tryFreeButton;
	
	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, 
		Bundle savedInstanceState)
	{
		super.onCreateView ( inflater, container, savedInstanceState );
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate ( R.layout.fragment_rdio_signup, container, false );
		
		return view;
	}
	
	@Override
	public void onViewCreated ( View view, Bundle savedInstanceState )
	{
		super.onViewCreated ( view, savedInstanceState );
		
		if ( getApplication ( ).isPhone ( ) )
			initPhoneViews ( view );
		else
			initTabletViews ( view );
	}
	
	private void initPhoneViews ( View view )
	{
		// set up the title bar
		RelativeLayout titlebar = (RelativeLayout) view.findViewById ( R.id.rdio_signup_titlebar );	
		// mutate, so the tint stays off the other screens' title backgrounds.
		Drawable d = getResources ( ).getDrawable ( R.drawable.dialog_title_background ).mutate ( );
		// SRC_ATOP tints only the drawable's opaque pixels, so the background's shape survives the
		// blue.
		d.setColorFilter (getResources ( ).getColor ( R.color.rdio_blue ), PorterDuff.Mode.SRC_ATOP );
		titlebar.setBackgroundDrawable( d ); 
		
		_cancelButton = (ImageButton) view.findViewById ( R.id.rdio_signup_cancel_button );
		_cancelButton.setOnClickListener( this );
		
		_signInButton = (Button) view.findViewById ( R.id.rdio_signup_login_button );
		_signInButton.setOnClickListener ( this );
		
		_tryFreeButton = (Button) view.findViewById ( R.id.rdio_signup_try_button );
		_tryFreeButton.setOnClickListener ( this );
	}
	
	/**
	 * Tablets get exactly the phone setup.
	 */
	private void initTabletViews ( View view )
	{
		initPhoneViews ( view );
	}

	@Override
	public void onClick ( View v )
	{
		// The sign-in and try-free branches cast the host to RdioSignupActivity, so hosting this
		// fragment elsewhere throws ClassCastException on those clicks.
		if ( v.equals ( _cancelButton ) )
			getActivity ( ).finish ( );
		else if ( v.equals ( _signInButton ) )
			( (RdioSignupActivity) getActivity ( ) ).launchAccounts ( );
		else if ( v.equals ( _tryFreeButton ) )
			( (RdioSignupActivity) getActivity ( ) ).launchSignup ( );

	}
}
