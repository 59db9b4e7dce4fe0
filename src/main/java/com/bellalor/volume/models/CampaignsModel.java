package com.bellalor.volume.models;

import com.bellalor.volume.objects.Campaign;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The running campaigns, sent as a top-level array that arrives as "results". An empty list means
 * no campaign.
 */
public class CampaignsModel {
	public static final String TAG = "CampaignsModel";
	
	private ArrayList<Campaign> _campaignsArrayList;
	
	public ArrayList<Campaign> getCampaignsArrayList(){return _campaignsArrayList;}
	
	public CampaignsModel(JSONObject obj) {
		_campaignsArrayList = new ArrayList<Campaign>();
		JSONArray jsonArray = obj.optJSONArray("results");
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				JSONObject json = jsonArray.optJSONObject(i);
				if(json != null){
					// Campaign reads its fields and "Beacons" from one object, so a "Campaign"
					// wrapper is taken off here.
					if(json.has("Campaign")){
						json = json.optJSONObject("Campaign");
					}
					_campaignsArrayList.add(new Campaign(json));
				}
			}
		}
	}
}
