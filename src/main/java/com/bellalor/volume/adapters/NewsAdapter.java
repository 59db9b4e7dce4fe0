package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.objects.News;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

/**
 * Adapter class used to populate the News Fragment's ListView.
 */
public class NewsAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	public static final String TAG = "NewsAdapter";

	private Context _context;
	private LayoutInflater _layoutInflater;
	private RequestQueue _requestQueue;
	private ImageLoader _imageLoader;
	/**
	 * The list is held by reference; null shows as zero rows.
	 */
	private ArrayList<News> _items;


    /**
     * Custom news adapter constructor. Accepts a context and list and sets the list internally.
     * @param context
     * @param items
     */
	public NewsAdapter(Context context, ArrayList<News> items) {
		this(context);
		this._items = items;
	}


    /**
     * Custom news adapter constructor. Accepts a context and constructs the LayoutInflater object
     * and an ImageLoader backed by the shared BitmapCache.
     * @param context
     */
	public NewsAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_requestQueue = VolumeApplication.getRequestQueue();
		_imageLoader = new ImageLoader(_requestQueue, BitmapCache.getInstance(_context));
	}

    /**
     * Setter method to set the news objects and refresh the data in the views.
     * @param items
     */
	public void set(ArrayList<News> items) {
		_items = items;

		notifyDataSetChanged();
	}

    /**
     * Add new items to the list.
     * @param items
     * @param postFront True if new items should be added to the beginning of the list. Else items
     *                  will be added to the end.
     */
	public void addItems(ArrayList<News> items, boolean postFront) {
        // With no current list, the caller's list itself becomes the backing list.
        if(_items == null)
			_items = items;
		else {
			// Prepending changes the passed list: the old items are appended to it and it replaces
			// the backing list. For example, new [c, d] onto [a, b] gives [c, d, a, b]. Appending
			// changes the backing list in place.
			if(postFront) {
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
	public News getItem(int position) {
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
			convertView = _layoutInflater.inflate(R.layout.row_news_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (FixedARNetworkImageView) convertView.findViewById(R.id.news_imageview);
			viewHolder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.news_details_layout);
			viewHolder.detailsBackgroundImage = (ImageView) convertView.findViewById(R.id.news_details_background_image);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.news_title);
			viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.news_date);
			viewHolder.numCommentsTextView = (TextView) convertView.findViewById(R.id.news_num_comments);
		    viewHolder.commentBubble = (ImageView) convertView.findViewById(R.id.news_comments_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		News news = this.getItem(position);
		
		// Each branch sets image visibility, the details background and the background image, so a
		// recycled row never keeps the look of its previous item.
		if(news.hasPreviewImage()) {
			// image exists
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.imageView.setImageUrl(news.getPreviewImageURL(), _imageLoader);
			// create background color for image
		    viewHolder.detailsLayout.setBackgroundColor(_context.getResources().getColor(R.color.news_details_background));
			viewHolder.detailsBackgroundImage.setVisibility(View.GONE);
		} else {
			// no image exists
			viewHolder.imageView.setVisibility(View.GONE);
			// create background drawable for text to appear over
			viewHolder.detailsLayout.setBackgroundColor(_context.getResources().getColor(android.R.color.transparent));
			viewHolder.detailsBackgroundImage.setVisibility(View.VISIBLE);
		}

		viewHolder.titleTextView.setText(news.getTitle());

		// getTimestamp() must be non-null, since longValue() unboxes it.
		viewHolder.dateTextView.setText(Utilities.getTimePassedSinceTimestamp(_context, news.getTimestamp().longValue()));

		viewHolder.numCommentsTextView.setText(news.getNumComments());

		if(news.isFacebook()) {
			// INVISIBLE rather than GONE keeps the space of the count and bubble, so the row
			// layout matches that of other items.
			viewHolder.numCommentsTextView.setVisibility(View.INVISIBLE);
			viewHolder.commentBubble.setVisibility(View.INVISIBLE);
		} else{
			// Restored on every bind because a recycled row may have been hidden for a Facebook
			// item.
			viewHolder.numCommentsTextView.setVisibility(View.VISIBLE);
			viewHolder.commentBubble.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

    /**
     * Custom row view object that represents a single news piece.
     *
     * - Image View: FixedARNetworkImageView
     * - Details Layout: RelativeLayout
     * - Head text: TextView
     * - Sub-head text & timestamp: TextView(s)
     * - Comment bubble: ImageView & TextView
     */
	private class ViewHolder {
		public FixedARNetworkImageView imageView;
		public RelativeLayout detailsLayout;
		public ImageView detailsBackgroundImage;

		public TextView titleTextView;
		public TextView dateTextView;
		
		public TextView numCommentsTextView;
		public ImageView commentBubble;
	}

}
