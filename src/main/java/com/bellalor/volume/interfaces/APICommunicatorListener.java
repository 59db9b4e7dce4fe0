/*
 * Receives APICommunicator results per data type: a response on success, or the original request
 * and a failure status on error.
 */
package com.bellalor.volume.interfaces;

import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.network.APIRequest;
import com.bellalor.volume.network.APIResponse;

/**
 * Called by APICommunicator on the UI thread.
 */
public interface APICommunicatorListener {

	public void onAPICommunicationResponse(DataType type, APIResponse response);
	public void onAPICommunicationError(DataType type, APIRequest request, APICommunicatorStatus status);

}
