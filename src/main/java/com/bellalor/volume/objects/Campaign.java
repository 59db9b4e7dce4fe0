/*
 * A campaign with id, name and description, plus the Beacon objects built from its "Beacons"
 * array. getBeacon looks a beacon up by its major/minor pair in that list.
 */
package com.bellalor.volume.objects;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campaign {
	public static final String TAG = "Campaign";

	private String _id;
	private String _name;
	private String _description;
	
	private ArrayList<Beacon> _beaconsArrayList;
	
	public ArrayList<Beacon> getBeaconsArrayList(){return _beaconsArrayList;}
	public String getId(){return _id;}
	public String getName(){return _name;}
	public String getDescription(){return _description;}

	/**
	 * A linear scan returns the first beacon whose major and minor both match; it returns null
	 * when none does or when no "Beacons" array was present.
	 */
	public Beacon getBeacon(int major, int minor){
		if(_beaconsArrayList != null){
			Iterator<Beacon> it = _beaconsArrayList.iterator();
			while(it.hasNext()){
				Beacon beacon = it.next();
	    		if(beacon.getMajor() == major && beacon.getMinor() == minor){
	    			return beacon;
	    		}
	    	}
		}
		return null;
	}
	
	
	public Campaign(JSONObject obj){
		if(obj != null){
			_id = obj.optString("id");
			_name = obj.optString("name");
			_description = obj.optString("description");
			
			JSONArray array = obj.optJSONArray("Beacons");
			if(array != null){
				_beaconsArrayList = new ArrayList<Beacon>();
				int len = array.length();
				for(int i = 0 ; i < len ; i++){
					// A non-object entry yields null here, which is handed to Beacon unchanged.
					_beaconsArrayList.add(new Beacon(array.optJSONObject(i)));
				}
			}
			
		}
			
	}
}
