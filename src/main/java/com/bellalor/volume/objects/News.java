/*
 * Turns one news article from JSON into a Serializable object whose getters return its fields. The
 * constructor unwraps an object nested under "News" when present and copies most values as
 * strings. It converts only the timestamp and the Facebook flag into typed values, so counts such
 * as comments and views stay as text.
 */
package com.bellalor.volume.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Object class representation of News information
 */
public class News implements Serializable {
	
	public static final String TAG 							= "News";

	/**
	 * Fixed so that serialized News bytes stay compatible while the number is unchanged.
	 */
	private static final long serialVersionUID 				= -331134678433604975L;
	
	private String _id;
	private String _bandId;
	private String _title;
	private String _summary;
	private String _rssHash;
	private String _created;
	private String _modified;
	/**
	 * Boxed; for non-null input the constructor sets it to 0 for a JSON null or to the parsed
	 * long.
	 */
	private Long _timestamp;
	private boolean _hasPreviewImage;
	private String _previewImageURL;
	private String _htmlBody;
	private String _body;
	private String _numComments;
	private String _views;
	private String _numDays;
	private boolean _isFacebook;
	
	public String getId() { return _id; }
	public String getBandId() { return _bandId; }
	public String getTitle() { return _title; }
	public String getSummary() { return _summary; }
	public String getRSSHash() { return _rssHash; }
	public String getCreated() { return _created; }
	public String getModified() { return _modified; }
	public Long getTimestamp() { return _timestamp; }
	public boolean hasPreviewImage() { return _hasPreviewImage; }
	public String getPreviewImageURL() { return _previewImageURL; }
	public String getHtmlBody() { return _htmlBody; }
	public String getBody() { return _body; }
	public String getNumComments() { return _numComments; }
	public String getNumViews() { return _views; }
	public String getNumDays() { return _numDays; }
	public boolean isFacebook() { return _isFacebook; }
	
	/**
	 * object constructor
	 */
	public News(JSONObject jsonNewsArticle) {
		
		if(jsonNewsArticle != null) {
			
			// Extract the JSONObject pointed to by the "News" key if it exists
			if(jsonNewsArticle.has("News")) {
				jsonNewsArticle = jsonNewsArticle.optJSONObject("News");
			}
			
			_id = jsonNewsArticle.optString("id");
			_bandId = jsonNewsArticle.optString("band_id");
			_title = jsonNewsArticle.optString("title");
			_summary = jsonNewsArticle.optString("summary");
			_rssHash = jsonNewsArticle.optString("rss_hash");
			_created = jsonNewsArticle.optString("created");
			_modified = jsonNewsArticle.optString("modified");
			String timestampString = jsonNewsArticle.optString("timestamp");
			// A JSON null read as the text "null" becomes 0; any other value must parse as a long,
			// so an empty string from a missing key throws NumberFormatException.
			if(timestampString == null || timestampString.equalsIgnoreCase("null")) {
				_timestamp = 0L;
			} else {
				_timestamp = Long.parseLong(timestampString);
			}
			_hasPreviewImage = jsonNewsArticle.optBoolean("hasPreviewImage");
			_previewImageURL = jsonNewsArticle.optString("previewImageURL");
			_htmlBody = jsonNewsArticle.optString("html_body");
			_body = jsonNewsArticle.optString("body");
			_numComments = jsonNewsArticle.optString("num_comments");
			_views = jsonNewsArticle.optString("views");
			_numDays = jsonNewsArticle.optString("numdays");
			String isFacebookString = jsonNewsArticle.optString("isFacebook");
			// Only a value whose text is "1" sets the flag; "0", a missing key and any other text
			// give false.
			if(isFacebookString.equalsIgnoreCase("1")) {
				_isFacebook = true;
			} else {
				_isFacebook = false;
			}
		}
	}
}
