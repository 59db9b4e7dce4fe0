package com.bellalor.volume.models;

import com.bellalor.volume.objects.Video;
import com.bellalor.volume.objects.YoutubeAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The videos loaded so far, page after page. The server sends a page as a top-level array, which
 * arrives as "results"; each item holds sibling "Video" and "YoutubeAccount" objects.
 */
public class VideosModel {
	public static final String TAG = "VideosModel";
	
	private ArrayList<Video> _videosArrayList;
	private boolean _hasMore;
	
	public ArrayList<Video> getVideosArrayList(){return _videosArrayList;}
	public boolean hasMore(){return _hasMore;}
	
	public VideosModel(JSONObject obj) {
		_videosArrayList = new ArrayList<Video>();
		add(obj);
	}
	
	/**
	 * Appends the next page. An empty page means the last one has been passed, so no more are
	 * asked for. Entries without a "Video" object are skipped.
	 */
	public void add(JSONObject body){
		JSONArray jsonArray = body.optJSONArray("results");
		_hasMore = jsonArray != null && jsonArray.length() > 0;
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				JSONObject json = jsonArray.optJSONObject(i);
				if(json != null && json.optJSONObject("Video") != null){
					JSONObject jsonAccount = json.optJSONObject("YoutubeAccount");
					_videosArrayList.add(new Video(jsonAccount != null ? new YoutubeAccount(jsonAccount) : null, json.optJSONObject("Video")));
				}
			}
		}
	}
}
