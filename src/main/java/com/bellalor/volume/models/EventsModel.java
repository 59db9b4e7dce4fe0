package com.bellalor.volume.models;

import com.bellalor.volume.objects.Event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The events loaded so far, page after page (close events come as a single page). The server sends
 * a page as a top-level array, which arrives as "results".
 */
public class EventsModel {
	public static final String TAG = "EventsModel";
	
	private ArrayList<Event> _eventsArrayList;
	private boolean _hasMore;
	
	public ArrayList<Event> getEventsArrayList(){return _eventsArrayList;}
	public boolean hasMore(){return _hasMore;}
	
	public EventsModel(JSONObject obj) {
		_eventsArrayList = new ArrayList<Event>();
		add(obj);
	}
	
	/**
	 * Appends the next page. An empty page means the last one has been passed, so no more are
	 * asked for. Non-object entries are skipped.
	 */
	public void add(JSONObject body){
		JSONArray jsonArray = body.optJSONArray("results");
		_hasMore = jsonArray != null && jsonArray.length() > 0;
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				if(jsonArray.optJSONObject(i) != null){
					_eventsArrayList.add(new Event(jsonArray.optJSONObject(i)));
				}
			}
		}
	}
}
