package com.bellalor.volume.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalor.volume.managers.AppSettingsManager;
import com.bellalor.volume.objects.MenuItem;
import com.bellalor.wil.R;

import java.util.ArrayList;

/**
 * Adapter responsible for populating the menu entries. Based on what notifications the user has, it
 * may choose to hide any dynamic menu entries.
 */
public class MenuAdapter extends BaseAdapter {

	public static final String TAG = "MenuAdapter";

	/**
	 * The first NUM_DYNAMIC_ITEMS entries of _items are the dynamic items, in the order
	 * notification, campaign, campaign message, unredeemed prizes. getDynamicNthPosition relies on
	 * that order.
	 */
	public static final int NUM_DYNAMIC_ITEMS = 4;

	private Context _context;
	private LayoutInflater _layoutInflater;

	private ArrayList<MenuItem> _items;

	private int _textColor;
	private Typeface _typeface;

    /**
     * Adapter constructor. Accepts a context, text color for the menu entries, and a list of menu
     * item metadata.
     * @param context
     * @param textColor
     * @param items
     */
	public MenuAdapter(Context context, int textColor, ArrayList<MenuItem> items) {
		this._context = context;
		this._layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._items = items;
		this._textColor = textColor;
	}

    /**
     * Setter method for the typeface used for the menu entries.
     * @param typeface
     */
	public void setTypeface(Typeface typeface) {
		this._typeface = typeface;
	}

    /**
     * Returns the number of menu items being shown. Excludes the dynamic options that need to be
     * hidden.
     * @return
     */
	@Override
	public int getCount() {
		// _items must be non-null. The flags are read on every call, but a ListView re-reads the
		// count only after notifyDataSetChanged.
		int hides = getNumDynamicHidden();
		return (_items.size() - hides);
	}

    /**
     * Returns the menu item at the given position. Dynamic items will simply return their proper
     * item but will have been adjusted by the getAdjustedPosition() call.
     * @param position
     * @return
     */
	@Override
	public MenuItem getItem(int position) {
		return _items.get(getAdjustedPosition(position));
	}

    /**
     * Returns a menu item by its controller string.
     * @param controller
     * @return
     */
	public MenuItem getItemByController(String controller) {
		MenuItem match = null;
		for(MenuItem menu : _items) {
			// The first match wins and case is ignored; null is returned if none matches. Every
			// item's controller must be non-null.
			if(menu.getController().equalsIgnoreCase(controller)) {
				match = menu;
				break;
			}
		}
		return match;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = _layoutInflater.inflate(R.layout.row_menu_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.row_menu_title);
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.row_menu_icon);
			viewHolder.titleTextView.setTextColor(_textColor);
			// The typeface and custom size only reach rows inflated after setTypeface was called.
			if(_typeface != null) {
				viewHolder.titleTextView.setTypeface(_typeface);
				viewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _context.getResources().getDimension(R.dimen.menu_custom_font_size));
			}
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		MenuItem item = _items.get(getAdjustedPosition(position));
		viewHolder.titleTextView.setText(item.getTitle());
		
		Drawable image = _context.getResources().getDrawable(item.getIconResourceId());
		// SRC_ATOP paints the text color only where the icon has alpha, so the icon keeps its
		// shape and takes the text color.
		image.setColorFilter(_textColor, PorterDuff.Mode.SRC_ATOP);
		viewHolder.iconImageView.setBackgroundDrawable(image);

		return convertView;
	}
	
	private class ViewHolder {
		public TextView titleTextView;
		public ImageView iconImageView;
	}

    /**
     * Returns the position in the dynamic menu options.
     * @param position
     * @return
     */
	private int getAdjustedPosition(int position) {
		int numDynamicHidden = getNumDynamicHidden();
		int numDynamicShown = NUM_DYNAMIC_ITEMS - numDynamicHidden;
		// faster if we don't include dynamic items since we can simply add the number of dynamic
		// options hidden
		if(position >= numDynamicShown)
			return (position + numDynamicHidden);
		else
			return getDynamicNthPosition(position);
	}

    /**
     * Returns adjusted position of n dynamic position.
     * @param position
     * @return
     */
	private int getDynamicNthPosition(int position) {
		// convert to 1-index (since we are comparing counter values)
		position += 1;

		// counter is the number of shown dynamic items among indices 0..index. The index where it
		// first equals position is the answer. For example, with only campaign and campaign
		// message shown, position 1 becomes 2 and the method returns index 2.
		int counter = 0;
		int index = 0;
		for(; ; ++index) {
			// iterate through dynamic positions 0 through 3
			switch (index) {
			case 0:
				if(AppSettingsManager.getInstance().hasNotification())
					++counter;
				break;
			case 1:
				if(AppSettingsManager.getInstance().hasCampaign())
					++counter;
				break;
			case 2:
				if(AppSettingsManager.getInstance().hasCampaignMessage())
					++counter;
				break;
			case 3:
				if(AppSettingsManager.getInstance().hasUnredeemedPrizes())
					++counter;
				break;
			default:
				// Reached only if fewer dynamic items are shown than the requested position needs.
				return -1;
			}

			if(counter == position)
				return index;
			else if(counter > position)
				return (index + 1);
		}
	}
	
	/**
	 * Returns the number of dynamic menu items to hide.
	 * @return
	 */
	private int getNumDynamicHidden() {
		// Checks the same four flags as getDynamicNthPosition; the result ranges from 0 to
		// NUM_DYNAMIC_ITEMS.
		int numDynamic = 0;
		if(!AppSettingsManager.getInstance().hasNotification())
			++numDynamic;
		if(!AppSettingsManager.getInstance().hasUnredeemedPrizes())
			++numDynamic;
		if(!AppSettingsManager.getInstance().hasCampaign())
			++numDynamic;
		if(!AppSettingsManager.getInstance().hasCampaignMessage())
			++numDynamic;
		return numDynamic;
	}

}
