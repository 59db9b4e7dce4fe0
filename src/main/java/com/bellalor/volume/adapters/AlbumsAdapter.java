package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.bellalor.volume.cache.BitmapCache;
import com.bellalor.volume.objects.Album;
import com.bellalor.volume.widgets.FixedARNetworkImageView;
import com.bellalor.wil.R;
import com.bellalor.wil.VolumeApplication;

import java.util.ArrayList;

/**
 * Adapter used to populate a list of Albums.
 */
public class AlbumsAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _layoutInflater;
	private RequestQueue _requestQueue;
	private ImageLoader _imageLoader;

	private ArrayList<Album> _items;

    /**
     * Custom albums adapter constructor. Sets up the adapter using the Context and stores the
     * given albums.
     * @param context
     * @param items
     */
	public AlbumsAdapter(Context context, ArrayList<Album> items) {
		this(context);
		this._items = items;
	}

    /**
     * Custom albums adapter constructor. Constructs a LayoutInflater using the Context and an
     * ImageLoader backed by a Volley request queue and the shared BitmapCache to process the
     * image requests.
     * @param context
     */
	public AlbumsAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The app's one request queue serves every adapter, while bitmaps go through BitmapCache.
		_requestQueue = VolumeApplication.getRequestQueue();
		_imageLoader = new ImageLoader(_requestQueue, BitmapCache.getInstance(_context));
	}

    /**
     * Called when a new set of albums are received.
     * @param items
     */
	public void set(ArrayList<Album> items) {
		// The list is kept by reference, not copied. A null list is allowed and shows as zero
		// rows.
		_items = items;
		notifyDataSetChanged();
	}

    /**
     * Returns the number of albums currently being displayed.
     * @return
     */
	@Override
	public int getCount() {
		return (_items == null) ? 0 : _items.size();
	}

    /**
     * Returns the album item of the given position.
     * @param position
     * @return
     */
	@Override
	public Album getItem(int position) {
		return _items.get(position);
	}

    /**
     * Returns the id of the album of the given position.
     * @param position
     * @return
     */
	@Override
	public long getItemId(int position) {
		String id = _items.get(position).getId();
		// A null id maps to -1. Any other id must parse as a decimal long, or Long.parseLong
		// throws NumberFormatException.
		return (id == null) ? -1 : Long.parseLong(id);
	}

    /**
     * Returns the view of the album item of the given position.
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.row_album_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.albumCover = (FixedARNetworkImageView) convertView.findViewById(R.id.albums_cover);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.albums_title);
			viewHolder.infoTextView = (TextView) convertView.findViewById(R.id.albums_info);
			RelativeLayout detailsLayout = (RelativeLayout) convertView.findViewById(R.id.albums_details_layout);
			// The background does not depend on the album, so it is set once when the row is
			// inflated and survives recycling.
			detailsLayout.setBackgroundColor(_context.getResources().getColor(R.color.news_details_background));
			convertView.setTag(viewHolder);
		} else {
			// Every row is inflated from row_album_item and tagged with a ViewHolder, so a
			// recycled view can be cast back.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Album album = this.getItem(position);

        // Set album cover and strings.
		viewHolder.albumCover.setImageUrl(album.getAlbumCover(), _imageLoader);

		viewHolder.titleTextView.setText(album.getName());

		String releaseYear = album.getReleaseYear();
		// Without a release year the row uses the format that takes only the track count.
		if(releaseYear != null)
			viewHolder.infoTextView.setText(String.format(_context.getResources().getString(R.string.str_fmt_album_info),
					album.getReleaseYear(), album.getNumTracks()));
		else
			viewHolder.infoTextView.setText(String.format(_context.getResources().getString(R.string.str_fmt_num_songs),
					album.getNumTracks()));

		return convertView;
	}

    /**
     * Custom album row object.
     *
     * - Album cover: FixedARNetworkImageView
     * - Album title & info: TextView
     */
	private class ViewHolder {
		public FixedARNetworkImageView albumCover;
		public TextView titleTextView;
		public TextView infoTextView;
	}

}
