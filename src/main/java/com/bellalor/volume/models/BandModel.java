package com.bellalor.volume.models;

import org.json.JSONObject;

/**
 * The band's bio from the "Band" object. A missing object leaves every field null.
 */
public class BandModel {
	public static final String TAG = "BandModel";
	
	private String _name;
	private String _bio;
	private String _bioImage;
	
	public String getName(){return _name;}
	public String getBio(){return _bio;}
	public String getBioImage(){return _bioImage;}
	
	public BandModel(JSONObject obj) {
		JSONObject json = obj.optJSONObject("Band");
		if(json != null){
			_name = json.optString("name");
			_bio = json.optString("bio");
			_bioImage = json.optString("bio_image");
		}
	}
}
