package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of a campaign Beacon, matched to a seen beacon by major and minor
 */
public class Beacon {
	public static final String TAG = "Beacon";
	
	private String _id;
	private int _major;
	private int _minor;
	
	public String getId() { return _id; }
	public int getMajor() { return _major; }
	public int getMinor() { return _minor; }
	
	/**
	 * object constructor
	 */
	public Beacon(JSONObject jsonBeacon) {
		// A null argument leaves the id null and major and minor 0.
		if(jsonBeacon != null) {
			_id = jsonBeacon.optString("id");
			_major = jsonBeacon.optInt("major");
			_minor = jsonBeacon.optInt("minor");
		}
	}
}
