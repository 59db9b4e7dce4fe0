package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of a user Message
 */
public class Message {
	public static final String TAG = "Message";
	
	private String _htmlBody;
	
	public String getHtmlBody() { return _htmlBody; }
	
	/**
	 * object constructor
	 */
	public Message(JSONObject jsonMessage) {
		// A null argument leaves the body null.
		if(jsonMessage != null) {
			// Extract the JSONObject pointed to by the "Message" key if it exists
			if(jsonMessage.has("Message")) {
				jsonMessage = jsonMessage.optJSONObject("Message");
			}
			
			_htmlBody = jsonMessage.optString("html_body");
		}
	}
}
