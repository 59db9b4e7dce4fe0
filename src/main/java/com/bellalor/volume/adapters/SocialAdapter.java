package com.bellalor.volume.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.interfaces.OnLinkClickListener;
import com.bellalor.volume.interfaces.ViewClickListener;
import com.bellalor.volume.objects.Social;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

/**
 * Adapter responsible for populating a list of tweet rows. Each row's tweet layout
 * (social_tweet_root_layout) covers the reply and retweet buttons until a
 * SlidingItemSocialListView slides it aside.
 */
public class SocialAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The colors are applied only when a row is inflated, so their setters must run before rows
	 * are built.
	 */
	private int _textColor;
	private int _linkColor;
	private int _backgroundColor;
	private Context _context;
	private LayoutInflater _layoutInflater;
	private RequestQueue _requestQueue;
	private ImageLoader _imageLoader;
	private ArrayList<ViewClickListener> _viewClickListeners = new ArrayList<ViewClickListener>();
	private ArrayList<OnLinkClickListener> _linkClickListeners = new ArrayList<OnLinkClickListener>();
	/**
	 * Position of the row slid open, or -1.
	 */
	private int _openPosition = -1;

	private ArrayList<Social> _items;

    /**
     * Adapter constructor. Accepts a context and constructs a LayoutInflater and an ImageLoader
     * backed by the shared BitmapCache for the avatars.
     * @param context
     */
	public SocialAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_requestQueue = VolumeApplication.getRequestQueue();
		_imageLoader = new ImageLoader(_requestQueue, BitmapCache.getInstance(_context));
	}

	public void setTextColor(int textColor) {
		_textColor = textColor;
	}

	public void setLinkColor(int linkColor) {
		_linkColor = linkColor;
	}

    /**
     * Background of the tweet layout; it must be opaque to hide the buttons underneath.
     * @param backgroundColor
     */
	public void setBackgroundColor(int backgroundColor) {
		_backgroundColor = backgroundColor;
	}

    /**
     * The listener gets onViewClick(R.id.social_reply_button | social_retweet_button |
     * social_avatar, position).
     * @param listener
     */
	public void addViewClickListener(ViewClickListener listener) {
		_viewClickListeners.add(listener);
	}

    /**
     * The listener gets onLinkClick(position, url) for links in the tweet text.
     * @param listener
     */
	public void addLinkClickListener(OnLinkClickListener listener) {
		_linkClickListeners.add(listener);
	}

    /**
     * Called when new tweets are set; refreshes the data and closes any open row.
     * @param items
     */
	public void set(ArrayList<Social> items) {
		_items = items;
		_openPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * @return the position of the row slid open, or -1 when none is
	 */
	public int getOpenPosition() {
		return _openPosition;
	}

	/**
	 * Kept up to date by SlidingItemSocialListView.
	 */
	public void setOpenPosition(int position) {
		_openPosition = position;
	}

	@Override
	public int getCount() {
		return (_items == null) ? 0 : _items.size();
	}

	@Override
	public Social getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.row_social_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tweetLayout = convertView.findViewById(R.id.social_tweet_root_layout);
			viewHolder.avatarImageView = (FixedARNetworkImageView) convertView.findViewById(R.id.social_avatar);
			viewHolder.handleTextView = (TextView) convertView.findViewById(R.id.social_twitter_handle);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.social_tweet_time);
			viewHolder.contentsTextView = (TextView) convertView.findViewById(R.id.social_tweet_contents);
			viewHolder.replyButton = convertView.findViewById(R.id.social_reply_button);
			viewHolder.retweetButton = convertView.findViewById(R.id.social_retweet_button);

			// Clickable, so a tap on the closed tweet doesn't fall through to the buttons below.
			viewHolder.tweetLayout.setBackgroundColor(_backgroundColor);
			viewHolder.tweetLayout.setClickable(true);
			viewHolder.handleTextView.setTextColor(_textColor);
			viewHolder.timeTextView.setTextColor(_textColor);
			viewHolder.contentsTextView.setTextColor(_textColor);
			viewHolder.contentsTextView.setLinkTextColor(_linkColor);
			viewHolder.contentsTextView.setMovementMethod(LinkMovementMethod.getInstance());

			viewHolder.avatarImageView.setOnClickListener(this);
			viewHolder.replyButton.setOnClickListener(this);
			viewHolder.retweetButton.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Social social = this.getItem(position);

		// A recycled row must not keep the slide of the row it showed before.
		if(position != _openPosition)
			viewHolder.tweetLayout.setTranslationX(0);

		// The clicked views carry their row position.
		viewHolder.avatarImageView.setTag(position);
		viewHolder.replyButton.setTag(position);
		viewHolder.retweetButton.setTag(position);

		viewHolder.avatarImageView.setImageUrl(social.getProfileImageUrl(), _imageLoader);
		viewHolder.handleTextView.setText("@" + social.getFromUser());

		// The created time is null when it could not be parsed; the timestamp goes in seconds.
		Long createdAtMillis = social.getCreatedAtMillis();
		viewHolder.timeTextView.setText(createdAtMillis == null ? "" :
				Utilities.getTimePassedSinceTimestamp(_context, createdAtMillis.longValue() / 1000));

		viewHolder.contentsTextView.setText(linkify(social.getText(), position));

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		for(ViewClickListener listener : _viewClickListeners)
			listener.onViewClick(v.getId(), position);
	}

    /**
     * Turns the web links of a tweet into links that report (position, url) to the link click
     * listeners.
     */
	private CharSequence linkify(String text, final int position) {
		SpannableString spannable = new SpannableString(text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS);

		for(final URLSpan urlSpan : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
			int start = spannable.getSpanStart(urlSpan);
			int end = spannable.getSpanEnd(urlSpan);
			spannable.removeSpan(urlSpan);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					for(OnLinkClickListener listener : _linkClickListeners)
						listener.onLinkClick(position, urlSpan.getURL());
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spannable;
	}

    /**
     * Custom tweet row view object.
     *
     * - Tweet layout (slides aside): View
     * - Avatar: FixedARNetworkImageView
     * - Handle, time & text: TextView(s)
     * - Reply & retweet buttons: View(s) under the tweet layout
     */
	private class ViewHolder {
		public View tweetLayout;
		public FixedARNetworkImageView avatarImageView;

		public TextView handleTextView;
		public TextView timeTextView;
		public TextView contentsTextView;

		public View replyButton;
		public View retweetButton;
	}

}
