/*
 * One callback, asking its host to close the error message.
 */
package com.bellalor.volume.interfaces;

public interface ErrorPopupCallback {

	public void closeErrorMessage();

}
