package com.bellalor.volume.models;

import com.bellalor.volume.objects.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The comments of one news article or event, sent as a top-level array that arrives as "results".
 */
public class CommentsModel {
	public static final String TAG = "CommentsModel";
	
	private ArrayList<Comment> _commentsArrayList;
	
	public ArrayList<Comment> getCommentsArrayList(){return _commentsArrayList;}
	
	public CommentsModel(JSONObject obj) {
		_commentsArrayList = new ArrayList<Comment>();
		// Non-object entries are skipped.
		JSONArray jsonArray = obj.optJSONArray("results");
		if(jsonArray != null){
			for(int i = 0 ; i < jsonArray.length() ; i++){
				if(jsonArray.optJSONObject(i) != null){
					_commentsArrayList.add(new Comment(jsonArray.optJSONObject(i)));
				}
			}
		}
	}
}
