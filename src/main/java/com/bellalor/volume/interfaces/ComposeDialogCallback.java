/*
 * Callbacks for a compose dialog: cancelled, or posting its text.
 */
package com.bellalor.volume.interfaces;

public interface ComposeDialogCallback {

	public void onDialogCancelled();
	public void onDialogPost(String post);

}
