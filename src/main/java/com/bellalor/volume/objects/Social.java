/*
 * Turns one tweet-style JSON object into an object holding its author, text and id strings, plus
 * the creation time as epoch milliseconds. The constructor parses created_at with an RFC 822 style
 * pattern and decodes five HTML entities in the text so it can be shown directly.
 */
package com.bellalor.volume.objects;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Object class representation of Social information
 */
public class Social {
	public static final String TAG = "Social";
	
	private String _createdAt;
	private String _profileImageUrl;
	private String _fromUser;
	private String _text;
	private String _idStr;
	private String _fromUserIdStr;
	private String _fromUserName;
	/**
	 * Left null when created_at cannot be parsed, so callers must check it before unboxing.
	 */
	private Long _createdAtMillis;
	
	public String getCreatedAtString() { return _createdAt; }
	public String getProfileImageUrl() { return _profileImageUrl; }
	public String getFromUser() { return _fromUser; }
	public String getText() { return _text; }
	public String getIdString() { return _idStr; }
	public String getFromUserIdString() { return _fromUserIdStr; }
	public String getFromUserName() { return _fromUserName; }
	public Long getCreatedAtMillis() { return _createdAtMillis; }
	
	/**
	 * Constructor
	 */
	public Social(JSONObject jsonTweet) {
		
		_createdAt = jsonTweet.optString("created_at");
		_profileImageUrl = jsonTweet.optString("profile_image_url");
		_fromUser = jsonTweet.optString("from_user");
		_text = jsonTweet.optString("text");
		_idStr = jsonTweet.optString("id_str");
		// A JSON null id can surface as the text "null"; it is normalized to "0" so the id stays
		// numeric text.
		if(_idStr.equalsIgnoreCase("null")) {
			_idStr = "0";
		}
		_fromUserIdStr = jsonTweet.optString("from_user_id_str");
		_fromUserName = jsonTweet.optString("from_user_name");
		
		// Parse the created at string into a UTC timestamp
		SimpleDateFormat relativeDateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	    Calendar cal = Calendar.getInstance();
	    TimeZone localTimeZone = TimeZone.getDefault();
	    
	    try {
	    	cal.setTime(relativeDateFormat.parse(_createdAt));
		    cal.setTimeZone(localTimeZone);
		    _createdAtMillis = cal.getTimeInMillis();
	    } catch(ParseException e) {
	    	// An empty or differently shaped created_at lands here, leaving _createdAtMillis null.
	    	Log.e(TAG, "Error parsing created at date into timestamp");
	    }
	    
	    // Properly format the text by substituting text markup entities with their unicode equivalent
	    if(_text != null) {
		    _text = _text.replace("&quot;", "\"");
		    _text = _text.replace("&apos;", "'");
		    _text = _text.replace("&lt;", "<");
		    _text = _text.replace("&gt;", ">");
		    // Last, so the text an ampersand entity leaves is not decoded again.
		    _text = _text.replace("&amp;", "&");
	    }
	}
}
