package com.bellalor.volume.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalor.volume.objects.Event;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;

import java.util.ArrayList;

/**
 * Adapter responsible for populating a list of event row elements.
 */
public class EventsAdapter extends BaseAdapter {

	/**
	 * Both colors are applied only when a row is inflated, so their setters must run before rows
	 * are built.
	 */
	private int _indicatorColor;
	private int _textColor;
	private Context _context;
	private LayoutInflater _layoutInflater;

	private ArrayList<Event> _items;

    /**
     * Custom adapter constructor. Accepts a context and a list containing event metadata.
     * @param context
     * @param items
     */
	public EventsAdapter(Context context, ArrayList<Event> items) {
		this(context);
		this._items = items;
	}

    /**
     * Adapter constructor. Accepts a context and constructs a LayoutInflater object.
     * @param context
     */
	public EventsAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Adapter is preset with the color of the text on the event row elements.
     * @param textColor
     */
	public void setTextColor(int textColor) {
		this._textColor = textColor;
	}

    /**
     * Adapater is preset with the color of the indicator bar on the event rows.
     * @param indicatorColor
     */
	public void setIndicatorColor(int indicatorColor) {
		this._indicatorColor = indicatorColor;
	}

    /**
     * Called to notify adapter of new event data being received. Calls a refresh of data once set.
     * @param items
     */
	public void set(ArrayList<Event> items) {
		this._items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return (_items == null) ? 0 : _items.size();
	}

	@Override
	public Event getItem(int position) {
		if(position > getCount())
			return null;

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
			convertView = _layoutInflater.inflate(R.layout.row_events_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.eventDay = (TextView) convertView.findViewById(R.id.events_day);
			viewHolder.eventCity = (TextView) convertView.findViewById(R.id.events_city);
			viewHolder.eventMonth = (TextView) convertView.findViewById(R.id.events_month);
			viewHolder.eventVenue = (TextView) convertView.findViewById(R.id.events_venue);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.events_distance);
			viewHolder.eventDay.setTextColor(_textColor);
			viewHolder.eventCity.setTextColor(_textColor);
			viewHolder.eventMonth.setTextColor(_textColor);
			viewHolder.eventVenue.setTextColor(_textColor);
			viewHolder.distance.setTextColor(_textColor);
			// The indicator bar is colored once per inflated row and keeps that color when
			// recycled.
			convertView.findViewById(R.id.events_indicator).setBackgroundColor(_indicatorColor);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		Event event = this.getItem(position);

        // Populate fields with event data.
		viewHolder.eventDay.setText(event.getDayOfMonth());
		// City and province fill the two placeholders of str_fmt_city_province, in that order.
		viewHolder.eventCity.setText(String.format(_context.getResources().getString(R.string.str_fmt_city_province), event.getCity(), event.getProvince()));
		viewHolder.eventMonth.setText(event.getMonth());
		viewHolder.eventVenue.setText(event.getVenue());
		// format distance as string and display
		String distance = event.getDistance();
		// A null or empty distance hides the view with GONE so it takes no space. Otherwise it is
		// shown again, which a recycled row needs after being hidden.
		if(distance != null && !distance.equals("")) {
			viewHolder.distance.setText(Utilities.determineDistanceAway(_context, distance));
			viewHolder.distance.setVisibility(View.VISIBLE);
		} else
			viewHolder.distance.setVisibility(View.GONE);

		return convertView;
	}

    /**
     * Custom event row view object.
     *
     * - Day block: TextView
     * - Month block: TextView
     * - Venue text: TextView
     * - Location: TextView(s)
     */
	private class ViewHolder {
		public TextView eventDay;
		public TextView eventMonth;

		public TextView eventCity;
		public TextView eventVenue;
		public TextView distance;
	}

}
