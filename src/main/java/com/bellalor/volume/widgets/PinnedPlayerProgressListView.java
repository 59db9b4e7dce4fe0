package com.bellalor.volume.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView whose header holds the player's progress bar. Once that bar scrolls above the top of
 * the list, a second, pinned progress bar (laid over the top of the list by the owner) is shown
 * in its place. The owner keeps both bars' progress in step.
 */
public class PinnedPlayerProgressListView extends ListView implements AbsListView.OnScrollListener {

	private ProgressBar _progressBar;
	private ProgressBar _pinnedProgressBar;
	private int[] _progressBarLocation = new int[2];
	private int[] _listLocation = new int[2];

	public PinnedPlayerProgressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	/**
	 * @param progressBar the progress bar inside the list header
	 */
	public void setProgressBar(ProgressBar progressBar) {
		_progressBar = progressBar;
	}

	/**
	 * @param pinnedProgressBar the bar shown at the top of the list while the header's bar is
	 *                          scrolled out of view; hidden until then
	 */
	public void setPinnedProgressBar(ProgressBar pinnedProgressBar) {
		_pinnedProgressBar = pinnedProgressBar;
		_pinnedProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Also called after every layout.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(_progressBar == null || _pinnedProgressBar == null)
			return;

		// The header is position 0; past it, its bar is gone for sure. Otherwise compare the
		// bar's top with the list's top.
		_progressBar.getLocationInWindow(_progressBarLocation);
		getLocationInWindow(_listLocation);
		boolean pinned = firstVisibleItem > 0 || _progressBarLocation[1] < _listLocation[1];

		// INVISIBLE rather than GONE, so the change needs no new layout.
		_pinnedProgressBar.setVisibility(pinned ? View.VISIBLE : View.INVISIBLE);
	}

}
