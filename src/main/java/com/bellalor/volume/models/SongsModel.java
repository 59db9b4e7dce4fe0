package com.bellalor.volume.models;

import com.bellalor.volume.objects.Album;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The albums with their songs, under "Albums" (or "results" when sent as a top-level array).
 */
public class SongsModel {
	public static final String TAG = "SongsModel";
	
	private ArrayList<Album> _albumsArrayList;
	
	public ArrayList<Album> getAlbumsArrayList(){return _albumsArrayList;}
	
	public SongsModel(JSONObject obj) {
		_albumsArrayList = new ArrayList<Album>();
		JSONArray jsonArray = obj.optJSONArray("Albums");
		if(jsonArray == null){
			jsonArray = obj.optJSONArray("results");
		}
		// Non-object entries are skipped.
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				if(jsonArray.optJSONObject(i) != null){
					_albumsArrayList.add(new Album(jsonArray.optJSONObject(i)));
				}
			}
		}
	}
}
