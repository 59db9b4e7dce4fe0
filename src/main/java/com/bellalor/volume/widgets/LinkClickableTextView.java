package com.bellalor.volume.widgets;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows plain text with its web links made clickable (in the link text color).
 */
public class LinkClickableTextView extends TextView {

	public LinkClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text and turns every web URL in it into a clickable link.
	 */
	public void setClickableText(String text) {
		setText(text);
		// Also installs the link movement method when a link is found.
		Linkify.addLinks(this, Linkify.WEB_URLS);
	}

}
