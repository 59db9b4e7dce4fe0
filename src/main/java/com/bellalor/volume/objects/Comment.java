package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of a Comment on a news article or an event
 */
public class Comment {
	public static final String TAG = "Comment";
	
	private String _id;
	private String _name;
	private String _comment;
	private String _imageUrl;
	private String _locale;
	private Long _timestamp;
	
	public String getId() { return _id; }
	public String getName() { return _name; }
	public String getComment() { return _comment; }
	public String getImageUrl() { return _imageUrl; }
	public String getLocale() { return _locale; }
	public Long getTimestamp() { return _timestamp; }
	
	/**
	 * jsonComment must not be null, because this constructor does not check for it.
	 */
	public Comment(JSONObject jsonComment) {
		// Extract the JSONObject pointed to by the "Comment" key if it exists
		if(jsonComment.has("Comment")) {
			jsonComment = jsonComment.optJSONObject("Comment");
		}
		
		_id = jsonComment.optString("id");
		_name = jsonComment.optString("name");
		_comment = jsonComment.optString("comment");
		_imageUrl = jsonComment.optString("image_url");
		_locale = jsonComment.optString("locale");
		// Seconds since the epoch. A missing or non-numeric value gives 0, so this is never null.
		_timestamp = jsonComment.optLong("timestamp");
	}
}
