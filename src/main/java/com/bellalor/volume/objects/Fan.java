package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of the Fan registered for this device
 */
public class Fan {
	public static final String TAG = "Fan";
	
	private String _id;
	
	public String getId() { return _id; }
	
	/**
	 * object constructor
	 */
	public Fan(JSONObject jsonFan) {
		// A null argument leaves the id null.
		if(jsonFan != null) {
			_id = jsonFan.optString("id");
		}
	}
}
