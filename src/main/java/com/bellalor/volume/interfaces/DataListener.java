package com.bellalor.volume.interfaces;

import com.bellalor.volume.enums.APICommunicatorStatus;
import com.bellalor.volume.enums.DataType;
import com.bellalor.volume.network.APIRequest;

/**
 * Receives DataManager results. The data itself is read through DataManager's getters.
 */
public interface DataListener {

	/**
	 * fromCache is true when DataManager replays its stored request without asking the server.
	 */
	public void onDataRetrieved(DataType type, APIRequest request, boolean fromCache);
	public void onDataRetrievalError(DataType type, APIRequest request, APICommunicatorStatus error);

}
