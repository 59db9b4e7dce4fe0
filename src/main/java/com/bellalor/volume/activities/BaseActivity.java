/*
 * Common base for the app's activities. It records each instance in VolumeApplication's activity
 * stack from onCreate to onDestroy and tracks whether the activity is between onResume and
 * onPause. It also provides setColorFilter, which subclasses use to tint icons with skin colours.
 * The deprecated shadeHomeButtonDrawable instead tints the action bar's up image by walking its
 * view hierarchy.
 */
package com.bellalor.volume.activities;

import android.app.ActionBar;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.bellalor.wil.VolumeApplication;

public class BaseActivity extends FragmentActivity {

	public static final String TAG = "BaseActivity";
	
	/**
	 * True from onResume until onPause, and false before the first resume.
	 */
	private boolean _isVisible;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every created activity is pushed. onDestroy removes it again.
		VolumeApplication.addActivityToStack(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VolumeApplication.removeActivityFromStack(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_isVisible = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		_isVisible = false;
	}
	
	public boolean isVisible() {
		return _isVisible;
	}

	public VolumeApplication getVolumeApplication() {
		return (VolumeApplication) getApplication();
	}
	
	public void setColorFilter(Drawable d, int color) {
		// A null drawable is ignored. SRC_ATOP paints the colour over opaque pixels only, e.g. a
		// grey icon on a clear background becomes a solid icon of the given colour.
		if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	@Deprecated
	protected void shadeHomeButtonDrawable(int color) {
		// hack: find the action bar's HomeView and tint its up image
        ActionBar actionBar = getActionBar();
        // Custom view display must be on before the dummy view is attached to the bar layout.
        actionBar.setDisplayShowCustomEnabled(true);
        // add a dummy view to reach the action bar layout
        View v = new View(this);
        actionBar.setCustomView(v);
        // get action bar layout
        ViewParent p = v.getParent();
        // The dummy view's parent is the action bar's own layout, which is searched for the home
        // view.
        if (p instanceof ViewGroup) {
        	final ViewGroup actionBarLayout = (ViewGroup) p;
        	// remove dummy view
        	actionBarLayout.removeView(v);
        	final int childCount = actionBarLayout.getChildCount();
        	View child = null;
        	for (int i = 0; i < childCount; ++i) {
        		child = actionBarLayout.getChildAt(i);
        		// Found by class name because the home view is not a public type; its first child
        		// is taken as the up image.
        		if (child.getClass().getCanonicalName().contains("HomeView")) {
        			if (!(child instanceof ViewGroup)) return;
        			final ViewGroup homeViewGroup = (ViewGroup) child;
        			if (homeViewGroup.getChildCount() > 0) {
        				View subView = homeViewGroup.getChildAt(0);
        				if (!(subView instanceof ImageView)) {
        					return;
        				}
        				ImageView homeUpImageView = (ImageView) subView;
        				homeUpImageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        			}
        			break;
        		}
        	}
        	// Turns off the custom display enabled above, now that the dummy view has been
        	// removed.
        	actionBar.setDisplayShowCustomEnabled(false);
        }
	}
}
