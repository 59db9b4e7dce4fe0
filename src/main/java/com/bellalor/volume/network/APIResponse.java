package com.bellalor.volume.network;

import org.json.JSONObject;

/**
 * A parsed reply together with the request it answers.
 */
public class APIResponse {
	public static final String TAG = "APIResponse";
	
	private APIRequest _request;
	private JSONObject _response;
	
	public APIRequest getRequest(){return _request;}
	public JSONObject getResponse(){return _response;}
	
	/**
	 * The status code is not kept, since nothing reads it.
	 */
	public APIResponse(APIRequest request, int statusCode, JSONObject response){
		_request = request;
		_response = response;
	}
}
