/*
 * Turns one event record from JSON into an object whose getters return display-ready text. The
 * constructor takes either the bare event object or a wrapper holding it under "Event" and copies
 * each key as a string. It turns an empty or "null" ticket link, ticket price and time into Java
 * null. From the Unix-seconds timestamp it derives the short month, a zero-padded day and a long
 * date line, and it rewrites a given time of day in 12-hour form. Instances are Serializable,
 * which lets EventNotification pass them to Utilities.objectToByteArray.
 */
package com.bellalor.volume.objects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Object class representation of Event information
 */
public class Event implements Serializable {
	
	public static final String TAG 								= "Event";
	
	/**
	 * Filled in the order weekday name, full month name, day of month, year; the day is not
	 * padded, so day 5 prints as 5 here.
	 */
	public static final String DATE_FORMAT 						= "%s %s %d, %d";
	/**
	 * Hour unpadded, minute padded to two digits, then the AM/PM text; hour 7, minute 5 and "PM"
	 * give "7:05 PM".
	 */
	public static final String TIME_FORMAT 						= "%d:%02d %s";
	
	/**
	 * Fixed so that serialized Event bytes stay readable by this class as long as the number is
	 * unchanged.
	 */
	private static final long serialVersionUID 					= 7526255146700095952L;
	
	private String _id;
	private String _bandId;
	private String _venue;
	private String _street;
	private String _city;
	private String _time;
	private String _province;
	private String _country;
	private String _details;
	private String _date;
	private String _created;
	private String _modified;
	private String _ticketPrice;
	private String _lat;
	private String _lon;
	private String _ticketLink;
	private String _timestamp;
	private String _facebookId;
	private boolean _tbd;
	private String _numComments;
	private String _views;
	private String _numDays;
	private String _distance;
	/**
	 * _month and _dayOfMonth are derived from the timestamp in the constructor rather than read
	 * from JSON.
	 */
	private String _month;
	private String _year;
	private String _dayOfMonth;
	
	public String getYear() { return _year; }
	public String getMonth() { return _month; }
	public String getId() { return _id; }
	public String getBandId() { return _bandId; }
	public String getVenue() { return _venue; }
	public String getStreet() { return _street; }
	public String getCity() { return _city; }
	public String getProvince() { return _province; }
	public String getCountry() { return _country; }
	public String getDetails() { return _details; }
	public String getDate() { return _date; }
	public String getCreated() { return _created; }
	public String getModified() { return _modified; }
	public String getTicketPrice() { return _ticketPrice; }
	public String getTime() { return _time; }
	public String getLatitude() { return _lat; }
	public String getLongitude() { return _lon; }
	public String getTicketLink() { return _ticketLink; }
	public String getTimestamp() { return _timestamp; }
	public String getFacebookId() { return _facebookId; }
	public boolean isToBeDated() { return _tbd; }
	public String getNumComments() { return _numComments; }
	public String getViews() { return _views; }
	public String getNumDays() { return _numDays; }
	public String getDistance() { return _distance; }
	public String getDayOfMonth() { return _dayOfMonth; }
	
	/**
	 * object constructor
	 */
	public Event(JSONObject jsonEvent) {
		// With null input every field stays null and _tbd stays false.
		if(jsonEvent != null) {
			// Extract the JSONObject pointed to by the "Event" key if it exists
			if(jsonEvent.has("Event")) {
				jsonEvent = jsonEvent.optJSONObject("Event");
			}
			
			// optString yields "" for a missing key, and a JSON null may come back as the text
			// "null", so the checks below test both.
			_id = jsonEvent.optString("id");
			_bandId = jsonEvent.optString("band_id");
			_venue = jsonEvent.optString("venue");
			_street = jsonEvent.optString("street");
			_city = jsonEvent.optString("city");
			_time = jsonEvent.optString("time");
			_province = jsonEvent.optString("province");
			_country = jsonEvent.optString("country");
			_details = jsonEvent.optString("details");
			_created = jsonEvent.optString("created");
			_modified = jsonEvent.optString("modified");
			_ticketPrice = jsonEvent.optString("ticket_price");
			_lat = jsonEvent.optString("lat");
			_lon = jsonEvent.optString("lon");
			_ticketLink = jsonEvent.optString("ticket_link");
			_timestamp = jsonEvent.optString("timestamp");
			_facebookId = jsonEvent.optString("facebook_id");
			_tbd = jsonEvent.optBoolean("tbd");
			_numComments = jsonEvent.optString("num_comments");
			_views = jsonEvent.optString("views");
			_numDays = jsonEvent.optString("numdays");
			_distance = jsonEvent.optString("distance");
			
			// Handle the null values
			if(_ticketLink.equals("") || _ticketLink.equalsIgnoreCase("null")) {
				_ticketLink = null;
			}
			
			if(_ticketPrice.equals("") || _ticketPrice.equalsIgnoreCase("null")) {
				_ticketPrice = null;
			}
			
			if(_time.equals("") || _time.equalsIgnoreCase("null")) {
				_time = null;
			}
			
			// Parse the timestamp and set the day, month and date fields
			Calendar eventDate = new GregorianCalendar();
			// The timestamp is in seconds and must parse as a long, or NumberFormatException
			// leaves the constructor; for example "3600" becomes 3,600,000 milliseconds.
			Date dateObj = new Date(Long.parseLong(_timestamp)*1000);
			eventDate.setTime(dateObj);
			
			// Locale.ENGLISH keeps month and weekday names in English whatever the device locale;
			// the calendar uses the default time zone, so day and month follow the device's zone.
			_month = eventDate.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
			int dayOfMonthInt = eventDate.get(Calendar.DAY_OF_MONTH);
			// Pads single digits: day 5 becomes "05", day 12 stays "12"; EventNotification parses
			// this back to an int.
			if(dayOfMonthInt > 9) {
				_dayOfMonth = String.valueOf(dayOfMonthInt);
			} else {
				_dayOfMonth = "0" + String.valueOf(dayOfMonthInt);
			}
			
			String month = eventDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
			String day = eventDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
			int date = eventDate.get(Calendar.DAY_OF_MONTH);
			int year = eventDate.get(Calendar.YEAR);
			String formattedDate = String.format(DATE_FORMAT, day, month, date, year);
			_date = formattedDate;
			
			
			// Parse the time property into a more meaningful format if it exists
			if(_time != null) {
				try {
					String timePropertyString = _time;
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
					Date timePropertyObj = sdf.parse(timePropertyString);
					// Reuses eventDate, which is why _date and _dayOfMonth are computed first;
					// parser and calendar both use the default time zone, so the hour read back
					// matches the text.
					eventDate.setTime(timePropertyObj);
					
					// HOUR is the 12-hour clock, so "19:30:00" gives hour 7, minute 30, AM_PM 1,
					// which formats as "7:30 PM". HOUR is 0 at noon and midnight, shown as 12.
					int hour = eventDate.get(Calendar.HOUR);
					if(hour == 0) {
						hour = 12;
					}
					int minute = eventDate.get(Calendar.MINUTE);
					int amOrPm = eventDate.get(Calendar.AM_PM);
					
					String amOrPmStr = "AM";
					if(amOrPm != 0) {
						amOrPmStr = "PM";
					}
					String formattedTime = String.format(TIME_FORMAT, hour, minute, amOrPmStr);
					_time = formattedTime;
				} catch(Exception e) {
					// Any parse failure, such as for "7pm", shows "N/A" instead of the raw text.
					_time = "N/A";
				}
			}
		}
	}
}
