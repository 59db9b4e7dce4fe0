package com.bellalor.volume.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text sits on a filled circle with a border. The fill takes the enabled color
 * while the view is enabled and the disabled color otherwise.
 */
public class ColoredCircleTextView extends TextView {

	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int _enabledColor;
	private int _disabledColor;
	private int _borderColor;
	private int _borderWidth;

	public ColoredCircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnabledColor(int color) {
		_enabledColor = color;
		invalidate();
	}

	public void setDisabledColor(int color) {
		_disabledColor = color;
		invalidate();
	}

	public void setBorderColor(int color) {
		_borderColor = color;
		invalidate();
	}

	/**
	 * @param px border width in pixels; 0 draws no border
	 */
	public void setBorderWidth(int px) {
		_borderWidth = px;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is centered and as large as the smaller side allows; the border is drawn
		// inside that circle so it is never clipped.
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);

		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(isEnabled() ? _enabledColor : _disabledColor);
		canvas.drawCircle(cx, cy, radius - _borderWidth, _paint);

		if(_borderWidth > 0) {
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(_borderWidth);
			_paint.setColor(_borderColor);
			canvas.drawCircle(cx, cy, radius - _borderWidth / 2f, _paint);
		}

		super.onDraw(canvas);
	}

}
