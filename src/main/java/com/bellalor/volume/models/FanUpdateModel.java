/*
 * Builds a fan update from a reply body: a Fan from the "Fan" object and a list of Prize objects
 * from that same object's "Prizes" array. The constructor calls parse, and a later call to parse
 * only overwrites fields whose data is present.
 */
package com.bellalor.volume.models;

import com.bellalor.volume.objects.Fan;
import com.bellalor.volume.objects.Prize;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanUpdateModel {
	public static final String TAG = "FanUpdateModel";
	
	private Fan _fan;
	private ArrayList<Prize> _unredeemedPrizes;
	
	public Fan getFan(){return _fan;}
	public ArrayList<Prize> getUnredeemedPrizes(){return _unredeemedPrizes;}
	
	public FanUpdateModel(JSONObject obj) {
		parse(obj);
	}
	
	public void parse(JSONObject body){
		if(body != null){
			//initialize fan object
			JSONObject json = body.optJSONObject("Fan");
			if(json != null){
				_fan = new Fan(json);
				
				//initialize prizes
				JSONArray jsonArray = json.optJSONArray("Prizes");
				if(jsonArray != null){
					_unredeemedPrizes = new ArrayList<Prize>();					
					for(int i = 0 ; i < jsonArray.length() ; i++){
						// A non-object entry yields null here, which is handed to Prize unchanged.
						Prize prize = new Prize(jsonArray.optJSONObject(i));
						_unredeemedPrizes.add(prize);
					}	
				}
			}
		}		
	}
	
}
