package com.bellalor.volume.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that can keep a fixed aspect ratio (width over height): its height follows
 * from the width it is given. It can also show a local bitmap instead of a URL.
 */
public class FixedARNetworkImageView extends NetworkImageView {

	/**
	 * Width over height; 0 means no fixed ratio and the size comes from the layout params.
	 */
	private float _aspectRatio;

	public FixedARNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param widthOverHeight e.g. 3.0 for a 600x200 image; 0 turns the fixed ratio off
	 */
	public void setAspectRatio(float widthOverHeight) {
		_aspectRatio = widthOverHeight;
		requestLayout();
	}

	/**
	 * Shows a local bitmap. NetworkImageView clears the image on layout when it has no URL, unless
	 * a default image is set, so the bitmap is also made the default image.
	 */
	public void setBitmap(Bitmap bitmap) {
		setDefaultImageBitmap(bitmap);
		setImageBitmap(bitmap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(_aspectRatio > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, (int) (width / _aspectRatio));
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
