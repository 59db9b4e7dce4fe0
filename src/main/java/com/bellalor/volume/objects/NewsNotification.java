package com.bellalor.volume.objects;

import com.bellalor.volume.enums.NotificationType;
import com.bellalor.wil.Utilities;

import java.io.IOException;

import org.json.JSONObject;

public class NewsNotification extends Notification {

	private News _news;
	
	@Override
	public NotificationType getType() {

		return NotificationType.NEWS;
	}
	/**
	 * Returns the title for the news notification
	 * News article title
	 */
	@Override
	public String getTitle() {
		return _news.getTitle();
	}

	/**
	 * Returns the content for the news notification type
	 * News article summary
	 */
	@Override
	public String getContent() {
		return _news.getSummary();
	}
	
	@Override
	public byte[] getObjectBytes() {
		// Null when serialization fails.
		byte[] data = null;
		try {
			data = Utilities.objectToByteArray(_news);
		} catch(IOException e) {
			// Ignore
		}
		
		return data;
	}

	/**
	 * Object constructor accepting a news notification JSONObject
	 */
	public NewsNotification(JSONObject jsonNewsNotification) {
		// The payload holds sibling "Notification" and "News" objects. If "News" is missing, title
		// and content are null.
		super(jsonNewsNotification.optJSONObject("Notification"));
		
		_news = new News(jsonNewsNotification.optJSONObject("News"));
	}

}
