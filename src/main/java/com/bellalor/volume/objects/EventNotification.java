/*
 * Builds a notification from JSON carrying a "Notification" object, which goes to the base class,
 * and an "Event" object, which is parsed into an Event; that Event supplies the title and is
 * serialized by getObjectBytes.
 */
package com.bellalor.volume.objects;

import com.bellalor.volume.enums.NotificationType;
import com.bellalor.wil.R;
import com.bellalor.wil.Utilities;
import com.bellalor.wil.VolumeApplication;

import java.io.IOException;

import org.json.JSONObject;

public class EventNotification extends Notification {
	
	private Event _event;
	
	@Override
	public NotificationType getType() {
		
		return NotificationType.EVENT;
	}
	/**
	 * Returns a string descriptor for the event notification type
	 */
	@Override
	public String getTitle() {
		// The resource format gets the short month, the day as an int ("05" parsed to 5), the
		// venue, the city and the province.
		return String.format(VolumeApplication.APPLICATION.getResources().getString(R.string.str_fmt_event_notification_title), _event.getMonth(), Integer.parseInt(_event.getDayOfMonth()), _event.getVenue(), _event.getCity(), _event.getProvince());
	}

	/**
	 * Returns the event notification type content
	 */
	@Override
	public String getContent() {
		String eventContent = null;
		// A message from the base notification wins; otherwise a fixed resource string is used.
		if(super.getMessage() != null) {
			eventContent = super.getMessage();
		} else {
			eventContent = VolumeApplication.APPLICATION.getResources().getString(R.string.str_added_to_events);
		}
		
		return eventContent;
	}
	
	@Override
	public byte[] getObjectBytes() {
		byte[] data = null;
		try {
			data = Utilities.objectToByteArray(_event);
		} catch(IOException e) {
			// Ignore
		}
		// On IOException the error is dropped and null is returned.
		return data;
	}
	
	public EventNotification(JSONObject jsonNotification) {
		super(jsonNotification.optJSONObject("Notification"));
		
		_event = new Event(jsonNotification.optJSONObject("Event"));
	}

}
