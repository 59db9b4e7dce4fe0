package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.objects.Comment;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

/**
 * Adapter responsible for populating a list of comment row elements.
 */
public class CommentsAdapter extends BaseAdapter {

	/**
	 * Read only when a row is inflated, so setTextColor must be called before rows are built.
	 * Recycled rows keep the color they were created with.
	 */
	private int _textColor;
	private Context _context;
	private LayoutInflater _layoutInflater;
	private RequestQueue _requestQueue;
	private ImageLoader _imageLoader;

	private ArrayList<Comment> _items;

    /**
     * Custom adapter constructor. Accepts a context and list containing comment metadata.
     * @param context
     * @param items
     */
	public CommentsAdapter(Context context, ArrayList<Comment> items) {
		this(context);
		this._items = items;
	}

    /**
     * Custom adapter constructor. Accepts a context and constructs a LayoutInflater and an
     * ImageLoader backed by the shared BitmapCache to process image requests.
     * @param context
     */
	public CommentsAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_requestQueue = VolumeApplication.getRequestQueue();
		_imageLoader = new ImageLoader(_requestQueue, BitmapCache.getInstance(_context));
	}

    /**
     * Called when adapter data is set and views should be refreshed.
     * @param items
     */
	public void set(ArrayList<Comment> items) {
		// The list is kept by reference; null shows as zero rows.
		_items = items;
		notifyDataSetChanged();
	}

    /**
     * Adapater is preset with the color used for the text for each comment row elements.
     * @param textColor
     */
	public void setTextColor(int textColor) {
		this._textColor = textColor;
	}

    /**
     * Appends new comments to the end of the list or prepends new comments to the front of the
     * list. Refreshes data once finished.
     * @param items
     * @param posted True if items should be added to the front of the list.
     */
	public void addItems(ArrayList<Comment> items, boolean posted) {
		// With no current list, the caller's list itself becomes the backing list.
		if(_items == null)
			_items = items;
		else { 
			// Prepending changes the passed list: the old comments are appended to it and it
			// replaces the backing list. For example, new [c, d] onto [a, b] gives [c, d, a, b].
			// Otherwise the new comments are appended to the existing list in place.
			if(posted == true) {
				items.addAll(_items);
				_items = items;
			} else
				_items.addAll(items);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (_items == null) ? 0 : _items.size();
	}

	@Override
	public Comment getItem(int position) {
		return _items.get(position);
	}

	@Override
	public long getItemId(int position) {
		String id = _items.get(position).getId();
		// A null id maps to -1. Any other id must parse as a long, or parseLong throws.
		return (id == null) ? -1 : Long.parseLong(id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.row_comment_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (FixedARNetworkImageView) convertView.findViewById(R.id.comment_avatar);
			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.comment_name);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.commentTextView = (TextView) convertView.findViewById(R.id.comment_contents);
			viewHolder.localeTextView = (TextView) convertView.findViewById(R.id.comment_locale);
			// Text colors are applied only at inflation, from the value of _textColor at that
			// moment.
			viewHolder.nameTextView.setTextColor(_textColor);
			viewHolder.timeTextView.setTextColor(_textColor);
			viewHolder.commentTextView.setTextColor(_textColor);
			viewHolder.localeTextView.setTextColor(_textColor);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Comment comment = this.getItem(position);

        // Set comment fields and image.
        viewHolder.imageView.setImageUrl(comment.getImageUrl(), _imageLoader);

		viewHolder.nameTextView.setText(comment.getName());

		// getTimestamp() must be non-null, since longValue() unboxes it.
		String timePassed = Utilities.getTimePassedSinceTimestamp(_context, comment.getTimestamp().longValue());
		// format time as string and display
		viewHolder.timeTextView.setText(timePassed);

		viewHolder.commentTextView.setText(comment.getComment());

		viewHolder.localeTextView.setText(comment.getLocale());

		return convertView;
	}

    /**
     * Custom row view representing the comment.
     *
     * - Avatar image: FixedARNetworkimageView
     * - Author & time: TextView
     * - Text content: TextView
     */
	private class ViewHolder {
		public FixedARNetworkImageView imageView;
		
		public TextView nameTextView;
		public TextView timeTextView;
		
		public TextView commentTextView;
		
		public TextView localeTextView;
	}

}
