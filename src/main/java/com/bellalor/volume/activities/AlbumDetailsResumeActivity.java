/*
 * Opens the same album details screen with a vertical transition: it slides up from the bottom on
 * entry and slides down on exit, overriding the animations set by AlbumDetailsActivity in onCreate
 * and finish.
 */
package com.bellalor.volume.activities;

import android.os.Bundle;

import com.bellalor.volume.managers.SkinManager;
import com.bellalor.wil.R;

public class AlbumDetailsResumeActivity extends AlbumDetailsActivity {

	private SkinManager _skinManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_skinManager = SkinManager.getInstance();
    	setColorFilter(getResources().getDrawable(R.drawable.songs), _skinManager.getTitleBarTextColour());
		
		// animation
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.scale_out);
	}
		
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.scale_in, R.anim.slide_out_down);
    }
}
