/*
 * Reports a clicked link's url together with its item position.
 */
package com.bellalor.volume.interfaces;

public interface OnLinkClickListener {

	public void onLinkClick(int position, String url);

}
