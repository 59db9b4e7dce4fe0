/*
 * Signals that more items are wanted, such as another page.
 */
package com.bellalor.volume.interfaces;

public interface OnMoreRequestedListener {

	public void onMoreRequested();

}
