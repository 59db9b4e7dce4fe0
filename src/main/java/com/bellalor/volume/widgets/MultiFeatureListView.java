package com.bellalor.volume.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellalor.volume.interfaces.OnMoreRequestedListener;
import com.bellalor.wil.R;

/**
 * ListView with a "load more" footer (R.layout.footer_loading_more). While loading more is
 * enabled, the footer coming into view asks the OnMoreRequestedListener for the next page, once
 * per request: setMoreRequestComplete() must be called when the page has arrived. New data in the
 * adapter ends a pending request too, so paging can't stay blocked by one that failed. Disabled,
 * the footer shows the "no more" text instead and requests nothing.
 */
public class MultiFeatureListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The footer content, a TextView with the id android.R.id.text1 (the layout root itself or a
	 * view inside it). It sits in a holder so that hiding it leaves no empty row behind.
	 */
	private View _footer;
	private TextView _footerText;
	private String _noMoreText;
	private OnMoreRequestedListener _onMoreRequestedListener;
	/**
	 * Off until the owner turns it on, so nothing is requested before the first page is in.
	 */
	private boolean _loadingMoreEnabled;
	private boolean _moreRequested;

	public MultiFeatureListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		FrameLayout footerHolder = new FrameLayout(context);
		_footer = LayoutInflater.from(context).inflate(R.layout.footer_loading_more, footerHolder, false);
		_footerText = (TextView) _footer.findViewById(android.R.id.text1);
		footerHolder.addView(_footer);
		addFooterView(footerHolder, null, false);

		setOnScrollListener(this);
	}

	public void setOnMoreRequestedListener(OnMoreRequestedListener listener) {
		_onMoreRequestedListener = listener;
	}

	public void setLoadingMoreTextColor(int color) {
		_footerText.setTextColor(color);
	}

	/**
	 * Text the footer shows once loading more is disabled, e.g. "No more news".
	 */
	public void setNoMoreText(String text) {
		_noMoreText = text;
		if(!_loadingMoreEnabled)
			_footerText.setText(text);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				_moreRequested = false;
			}
		});
	}

	/**
	 * Turns paging on. A request still pending stays pending, so its page isn't asked for again.
	 */
	public void enableLoadingMore() {
		_loadingMoreEnabled = true;
		_footerText.setText(R.string.str_loading_more);
	}

	/**
	 * Turns paging off; the footer shows the "no more" text.
	 */
	public void disableLoadingMore() {
		_loadingMoreEnabled = false;
		_moreRequested = false;
		_footerText.setText(_noMoreText);
	}

	public void showLoadingMore() {
		_footer.setVisibility(View.VISIBLE);
	}

	public void hideLoadingMore() {
		_footer.setVisibility(View.GONE);
	}

	/**
	 * Ends the pending request; the footer can ask for the next page again.
	 */
	public void setMoreRequestComplete() {
		_moreRequested = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Also called after every layout, so a page that doesn't fill the list asks for the next one.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		boolean footerInView = firstVisibleItem + visibleItemCount >= totalItemCount;

		if(_onMoreRequestedListener != null && _loadingMoreEnabled && !_moreRequested
				&& _footer.getVisibility() == View.VISIBLE && hasRows && footerInView) {
			_moreRequested = true;
			// Posted, since this may run in the middle of a layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					_onMoreRequestedListener.onMoreRequested();
				}
			});
		}
	}

}
