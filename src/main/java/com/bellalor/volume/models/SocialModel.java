package com.bellalor.volume.models;

import com.bellalor.volume.objects.Social;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tweets loaded so far, newest first, page after page. A page comes under "results", either
 * sent so or as a top-level array. The next page is asked for with the last tweet's id as max_id.
 */
public class SocialModel {
	public static final String TAG = "SocialModel";
	
	private ArrayList<Social> _socialArrayList;
	private boolean _hasMore;
	
	public ArrayList<Social> getSocialArrayList(){return _socialArrayList;}
	public boolean hasMore(){return _hasMore;}
	
	public SocialModel(JSONObject obj) {
		_socialArrayList = new ArrayList<Social>();
		add(obj);
	}
	
	/**
	 * Appends the next page. An empty page means there are no older tweets, so no more are asked
	 * for; hasMore is therefore never true with an empty list. Non-object entries are skipped.
	 */
	public void add(JSONObject body){
		JSONArray jsonArray = body.optJSONArray("results");
		_hasMore = jsonArray != null && jsonArray.length() > 0;
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				if(jsonArray.optJSONObject(i) != null){
					_socialArrayList.add(new Social(jsonArray.optJSONObject(i)));
				}
			}
		}
	}
}
