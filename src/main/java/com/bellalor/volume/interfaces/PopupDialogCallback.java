/*
 * Reports a popup dialog's positive or negative button press.
 */
package com.bellalor.volume.interfaces;

public interface PopupDialogCallback {

	public void onPositiveClick();
	public void onNegativeClick();

}
