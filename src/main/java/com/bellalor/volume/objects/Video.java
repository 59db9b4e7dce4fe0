/*
 * Turns one video record from JSON into an object linked to the YouTube account given by the
 * caller. Text fields are copied as optString returns them. The timestamp becomes a long, falling
 * back to 0 when it cannot be parsed, and the deleted flag becomes a boolean.
 */
package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of Video information
 */
public class Video {
	
	/**
	 * Taken from the constructor argument, not from the JSON, which separately carries
	 * youtube_account_id as text.
	 */
	private YoutubeAccount _youtubeAccount;
	private String _id;
	private String _bandId;
	private String _title;
	private String _description;
	private String _youtubeCode;
	private String _image;
	private String _created;
	private String _modified;
	private String _bbUrl;
	private String _youtubeAccountId;
	/**
	 * Set to 0 when the timestamp is missing or not a long, so it is not null once the constructor
	 * returns.
	 */
	private Long _timestamp;
	private boolean _deleted;
	private String _deletedDate;
	private String _numPendingComments;
	private String _numAcceptedComments;
	private String _views;
	
	public YoutubeAccount getYoutubeAccount() { return _youtubeAccount; }
	public String getId() { return _id; }
	public String getBandId() { return _bandId; }
	public String getTitle() { return _title; }
	public String getDescription() { return _description; }
	public String getYoutubeCode() { return _youtubeCode; }
	public String getImageUrl() { return _image; }
	public String getCreated() { return _created; }
	public String getModified() { return _modified; }
	public String getBBUrl() { return _bbUrl; }
	public String getYoutubeAccountId() { return _youtubeAccountId; }
	public Long getTimestamp() { return _timestamp; }
	public boolean isDeleted() { return _deleted; }
	public String getDeletedDate() { return _deletedDate; }
	public String getNumPendingComments() { return _numPendingComments; }
	public String getNumAcceptedComments() { return _numAcceptedComments; }
	public String getViews() { return _views; }
	
	/**
	 * object constructor
	 */
	public Video(YoutubeAccount youtubeAccount, JSONObject jsonVideo) {
		
		_youtubeAccount = youtubeAccount;
		// jsonVideo must be non-null, since it is read without a null check.
		_id = jsonVideo.optString("id");
		_bandId = jsonVideo.optString("band_id");
		_title = jsonVideo.optString("title");
		_description = jsonVideo.optString("description");
		_youtubeCode = jsonVideo.optString("youtube_code");
		_image = jsonVideo.optString("image");
		_created = jsonVideo.optString("created");
		_modified = jsonVideo.optString("modified");
		_bbUrl = jsonVideo.optString("bb_url");
		_youtubeAccountId = jsonVideo.optString("youtube_account_id");
		
		String timestampString = jsonVideo.optString("timestamp");
		if(timestampString != null) {
			// A missing key gives "", which Long.parseLong rejects, so the catch sets 0; "1500"
			// becomes 1500.
			try {
				_timestamp = Long.parseLong(timestampString);
			} catch(Exception e) {
				_timestamp = 0L;
			}
		} else {
			_timestamp = 0L;
		}
		// optBoolean gives false when deleted is missing.
		_deleted = jsonVideo.optBoolean("deleted");
		_deletedDate = jsonVideo.optString("deleted_date");
		_numPendingComments = jsonVideo.optString("numPendingComments");
		_numAcceptedComments = jsonVideo.optString("numAcceptedComments");
		_views = jsonVideo.optString("views");
	}
}
