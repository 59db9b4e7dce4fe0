/*
 * Builds a single Prize from the "Prize" object of a reply body; a null body leaves the prize
 * null.
 */
package com.bellalor.volume.models;

import com.bellalor.volume.objects.Prize;

import org.json.JSONObject;

public class PrizeModel {
	private Prize _prize;
	
	public Prize getPrize(){return _prize;}
	
	public PrizeModel(JSONObject obj){
		parse(obj);
	}
	
	public void parse(JSONObject body){
		if(body != null){
			_prize = new Prize(body.optJSONObject("Prize"));
		}
	}
}
