package com.bellalor.volume.models;

import org.json.JSONObject;

/**
 * The band's own tweets; same shape and paging as SocialModel.
 */
public class OfficialModel extends SocialModel {
	public static final String TAG = "OfficialModel";
	
	public OfficialModel(JSONObject obj) {
		super(obj);
	}
}
