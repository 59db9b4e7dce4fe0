package com.bellalor.volume.interfaces;

public interface AssetUpdateListener extends AssetListener {

	/**
	 * Called once every pending asset has been handled; may arrive on any thread.
	 */
	public void onAssestsUpdated();

}
