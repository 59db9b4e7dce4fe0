package com.bellalor.volume.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.bellalor.wil.R;

/**
 * The app's loading indicator: an UpdatingAnimation with the progressbar lines and knob drawables.
 * Screens hide it with GONE once their data has arrived.
 */
public class ProgressAnimation extends UpdatingAnimation {

	public ProgressAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLinesDrawable(getResources().getDrawable(R.drawable.progressbar_lines));
		setKnobDrawable(getResources().getDrawable(R.drawable.progressbar_knob));
	}

}
