package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalor.volume.interfaces.ViewClickListener;
import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.objects.Song;
import com.bellalor.wil.R;

import java.util.ArrayList;

/**
 * Adapter responsible for populating an album's list of song rows, each with a play/pause button
 * and, when the song can be bought, a purchase button.
 */
public class SongsAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Applied only when a row is inflated, so setButtonColor must be called before rows are built.
	 */
	private int _buttonColor;
	private Context _context;
	private LayoutInflater _layoutInflater;
	private ArrayList<ViewClickListener> _viewClickListeners = new ArrayList<ViewClickListener>();
	/**
	 * Position of the song playing, or -1 when none is.
	 */
	private int _playingPosition = -1;
	private boolean _playingPaused;

	private ArrayList<Song> _items;

    /**
     * Adapter constructor. Accepts a context and the album's songs and constructs a
     * LayoutInflater.
     * @param context
     * @param items
     */
	public SongsAdapter(Context context, ArrayList<Song> items) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_items = items;
	}

    /**
     * Background color of the purchase buttons.
     * @param buttonColor
     */
	public void setButtonColor(int buttonColor) {
		_buttonColor = buttonColor;
	}

    /**
     * The listener gets onViewClick(R.id.songs_play_pause_button | songs_purchase_button,
     * position).
     * @param listener
     */
	public void addViewClickListener(ViewClickListener listener) {
		_viewClickListeners.add(listener);
	}

	public int getPlayingPosition() {
		return _playingPosition;
	}

    /**
     * Marks the song playing, which shows a pause button; -1 for none.
     * @param position
     */
	public void setPlayingPosition(int position) {
		_playingPosition = position;
		notifyDataSetChanged();
	}

    /**
     * While paused the playing song shows a play button again.
     * @param paused
     */
	public void setPlayingPaused(boolean paused) {
		_playingPaused = paused;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (_items == null) ? 0 : _items.size();
	}

	@Override
	public Song getItem(int position) {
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
			convertView = _layoutInflater.inflate(R.layout.row_song_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.playPauseButton = (ImageView) convertView.findViewById(R.id.songs_play_pause_button);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.songs_title);
			viewHolder.purchaseButton = convertView.findViewById(R.id.songs_purchase_button);
			viewHolder.purchaseButton.setBackgroundColor(_buttonColor);
			viewHolder.titleTextView.setTextColor(SkinManager.getInstance().getPrimaryFontColor());
			viewHolder.playPauseButton.setOnClickListener(this);
			viewHolder.purchaseButton.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Song song = this.getItem(position);

		// The buttons carry their row position.
		viewHolder.playPauseButton.setTag(position);
		viewHolder.purchaseButton.setTag(position);

		// play_button and pause_button are tinted by the SongsFragment.
		boolean playing = (position == _playingPosition) && !_playingPaused;
		viewHolder.playPauseButton.setImageResource(playing ? R.drawable.pause_button : R.drawable.play_button);

		viewHolder.titleTextView.setText(song.getTitle());

		String purchaseUrl = song.getPurchaseUrl();
		viewHolder.purchaseButton.setVisibility((purchaseUrl == null || purchaseUrl.equals("")) ? View.GONE : View.VISIBLE);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		for(ViewClickListener listener : _viewClickListeners)
			listener.onViewClick(v.getId(), position);
	}

    /**
     * Custom song row view object.
     *
     * - Play/pause button: ImageView
     * - Title: TextView
     * - Purchase button: View
     */
	private class ViewHolder {
		public ImageView playPauseButton;
		public TextView titleTextView;
		public View purchaseButton;
	}

}
