package com.bellalor.volume.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tab button that draws an indicator bar along its bottom edge. The activation is inverted, as
 * the social button bar uses it: the bar shows while the button is NOT activated, i.e. on the
 * button whose feed is showing.
 */
public class IndicatorButton extends Button {

	private Paint _indicatorPaint = new Paint();
	private int _indicatorHeight;

	public IndicatorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIndicatorColor(int color) {
		_indicatorPaint.setColor(color);
		invalidate();
	}

	/**
	 * @param px height of the bar in pixels
	 */
	public void setIndicatorHeight(int px) {
		_indicatorHeight = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(!isActivated())
			canvas.drawRect(0, getHeight() - _indicatorHeight, getWidth(), getHeight(), _indicatorPaint);
	}

}
