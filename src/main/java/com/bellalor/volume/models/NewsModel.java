package com.bellalor.volume.models;

import com.bellalor.volume.objects.News;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news articles loaded so far, page after page. The server sends a page as a top-level array,
 * which arrives as "results".
 */
public class NewsModel {
	public static final String TAG = "NewsModel";
	
	private ArrayList<News> _newsArrayList;
	private boolean _hasMore;
	
	public ArrayList<News> getNewsArrayList(){return _newsArrayList;}
	public boolean hasMore(){return _hasMore;}
	
	public NewsModel(JSONObject obj) {
		_newsArrayList = new ArrayList<News>();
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
					_newsArrayList.add(new News(jsonArray.optJSONObject(i)));
				}
			}
		}
	}
}
