package com.bellalor.volume.interfaces;

public interface ViewClickListener {

	/**
	 * viewId is the id of the clicked child view, position the row it belongs to.
	 */
	public void onViewClick(int viewId, int position);

}
