package com.bellalor.volume.objects;

import com.bellalor.volume.enums.NotificationType;

import org.json.JSONObject;

/**
 * Base of the notifications of a notification group. Each subclass reads its own payload beside
 * the "Notification" object.
 */
public abstract class Notification {
	
	private String _id;
	private String _message;
	
	public String getId() { return _id; }
	/**
	 * The server's message, or null when it sent none.
	 */
	public String getMessage() { return _message; }
	
	public abstract NotificationType getType();
	public abstract String getTitle();
	public abstract String getContent();
	/**
	 * The payload serialized for an activity extra, or null.
	 */
	public abstract byte[] getObjectBytes();
	
	public Notification(JSONObject jsonNotification) {
		// A null argument leaves the id and message null.
		if(jsonNotification != null) {
			_id = jsonNotification.optString("id");
			_message = jsonNotification.optString("message");
			if(_message.equals("") || _message.equalsIgnoreCase("null")) {
				_message = null;
			}
		}
	}
}
