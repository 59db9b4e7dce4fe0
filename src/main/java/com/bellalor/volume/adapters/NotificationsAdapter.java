package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalor.volume.objects.Notification;
import com.bellalor.wil.R;

import java.util.ArrayList;

/**
 * Adapter responsible for populating a notification group's rows: an icon for the type (news,
 * event, song, video), the title and the content.
 */
public class NotificationsAdapter extends BaseAdapter {

	/**
	 * Applied only when a row is inflated, so setTextColor must be called before rows are built.
	 */
	private int _textColor;
	private Context _context;
	private LayoutInflater _layoutInflater;

	private ArrayList<Notification> _items;

    /**
     * Adapter constructor. Accepts a context and constructs a LayoutInflater object.
     * @param context
     */
	public NotificationsAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setTextColor(int textColor) {
		_textColor = textColor;
	}

    /**
     * Called when the group's notifications arrive. Refreshes the data once set.
     * @param items
     */
	public void set(ArrayList<Notification> items) {
		_items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (_items == null) ? 0 : _items.size();
	}

	@Override
	public Notification getItem(int position) {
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
			convertView = _layoutInflater.inflate(R.layout.row_notification_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.notification_icon);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.notification_title);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.notification_content);
			viewHolder.titleTextView.setTextColor(_textColor);
			viewHolder.contentTextView.setTextColor(_textColor);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Notification notification = this.getItem(position);

		int icon;
		switch(notification.getType()) {
			case EVENT:
				icon = R.drawable.notification_event_calendar;
				break;
			case SONG:
				icon = R.drawable.notification_songs;
				break;
			case VIDEO:
				icon = R.drawable.notification_videos;
				break;
			default:
				icon = R.drawable.notification_news;
				break;
		}
		viewHolder.iconImageView.setImageResource(icon);

		viewHolder.titleTextView.setText(notification.getTitle());
		viewHolder.contentTextView.setText(notification.getContent());

		return convertView;
	}

    /**
     * Custom notification row view object.
     *
     * - Type icon: ImageView
     * - Title & content: TextView(s)
     */
	private class ViewHolder {
		public ImageView iconImageView;
		public TextView titleTextView;
		public TextView contentTextView;
	}

}
