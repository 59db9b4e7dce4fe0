package com.bellalor.volume.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellalor.volume.managers.SkinManager;
import com.bellalor.volume.widgets.ColoredCircleTextView;
import com.bellalor.wil.R;

import java.util.ArrayList;

/**
 * Adapter responsible for giving UI binding to the campaign info elements.
 */
public class CampaignInfoAdapter extends BaseAdapter {

	private Context _context;
	private LayoutInflater _layoutInflater;

	/**
	 * Parallel to _items: entry i is the status of item i. The list must be at least as long as
	 * _items and must hold no null entries.
	 */
	private ArrayList<Boolean> _indicatorStatuses;
	private ArrayList<String> _items;

    /**
     * Custom adapter constructor. Accepts a context and two lists containing the items metadata and
     * the indicator statuses.
     * @param context
     * @param items
     * @param indicatorStatuses
     */
	public CampaignInfoAdapter(Context context, ArrayList<String> items, ArrayList<Boolean> indicatorStatuses) {
		this(context);
		this._items = items;
		this._indicatorStatuses = indicatorStatuses;
	}

    /**
     * Custom adapter constructor. Accepts a context and constructs a LayoutInflater.
     * @param context
     */
	public CampaignInfoAdapter(Context context) {
		_context = context;
		_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Called when a new list of indicator statuses has been received.
     * @param indicatorStatuses
     */
	public void setIndicatorStatuses(ArrayList<Boolean> indicatorStatuses) {
		// Only the statuses are replaced. The item list, and so the row count, stays the same.
		_indicatorStatuses = indicatorStatuses;
		notifyDataSetChanged();
	}

    /**
     * Returns the number of campaign info elements being displayed.
     * @return
     */
	@Override
	public int getCount() {
		// The row count follows _items alone; _indicatorStatuses is never checked against it.
		return (_items == null) ? 0 : _items.size();
	}

    /**
     * Returns the metadata of the campaign item at the given position.
     * @param position
     * @return
     */
	@Override
	public String getItem(int position) {
		return _items.get(position);
	}

    /**
     * Returns the position since campaign items contain no id value.
     * @param position
     * @return
     */
	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Returns the campaign info element View at the given position.
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.row_campaign_info_action, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.indicatorView = (ColoredCircleTextView) convertView.findViewById(R.id.row_campaign_info_indicator);
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.row_campaign_info_action);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		// Skin colors are applied on every bind, not only at inflation, so each row takes the
		// current SkinManager colors.
		SkinManager skinManager = SkinManager.getInstance();

		String text = this.getItem(position);
		viewHolder.titleTextView.setText(text);
		viewHolder.titleTextView.setTextColor(skinManager.getPrimaryFontColor());

		// The indicator shows a 1-based number: position 0 displays "1".
		viewHolder.indicatorView.setText(""+(position+1));
   		viewHolder.indicatorView.setTextColor(skinManager.getPrimaryFontColor());
		viewHolder.indicatorView.setBorderColor(skinManager.getPrimaryFontColor());
		viewHolder.indicatorView.setEnabledColor(Color.GREEN);
		viewHolder.indicatorView.setDisabledColor(Color.RED);
		viewHolder.indicatorView.setBorderWidth((int) _context.getResources().getDimension(R.dimen.campaign_info_indicator_border_width));
		viewHolder.indicatorView.setWidth((int) _context.getResources().getDimension(R.dimen.campaign_info_indicator_width));
		
		// Comparing the Boolean with true unboxes it, so a null entry throws NullPointerException.
		// Set either way, since a recycled row may still show another item's state.
		viewHolder.indicatorView.setEnabled(_indicatorStatuses.get(position) == true);

		return convertView;
	}

    /**
     * Custom campaign info view object.
     *
     * - Indicator view: ColoredCircleTextView
     * - Content text: TextView
     */
	private class ViewHolder {
		public ColoredCircleTextView indicatorView;
		public TextView titleTextView;
	}
	
}
