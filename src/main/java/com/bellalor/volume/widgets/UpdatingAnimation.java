package com.bellalor.volume.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress indicator: a static lines drawable with a knob drawable turning around
 * the center on top of it. It animates for as long as it is drawn, so it stops by itself when
 * hidden.
 */
public class UpdatingAnimation extends View {

	/**
	 * Time for one full turn of the knob.
	 */
	private static final int TURN_DURATION = 1200;

	private Drawable _linesDrawable;
	private Drawable _knobDrawable;

	public UpdatingAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinesDrawable(Drawable drawable) {
		_linesDrawable = drawable;
		invalidate();
	}

	public void setKnobDrawable(Drawable drawable) {
		_knobDrawable = drawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both drawables fill the largest centered square.
		int size = Math.min(getWidth(), getHeight());
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;

		if(_linesDrawable != null) {
			_linesDrawable.setBounds(left, top, left + size, top + size);
			_linesDrawable.draw(canvas);
		}

		if(_knobDrawable != null) {
			float angle = (SystemClock.uptimeMillis() % TURN_DURATION) * 360f / TURN_DURATION;
			canvas.save();
			canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
			_knobDrawable.setBounds(left, top, left + size, top + size);
			_knobDrawable.draw(canvas);
			canvas.restore();

			postInvalidateOnAnimation();
		}
	}

}
