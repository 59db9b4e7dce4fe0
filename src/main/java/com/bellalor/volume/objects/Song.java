/*
 * Turns one song record from JSON into a Serializable object, tagging it with an album name
 * supplied by the caller rather than read from the record. Purchase URL, preview URL and Rdio id
 * values that are empty or the text "null" become Java null, so callers can test those three with
 * a null check. Other string fields keep whatever optString returned.
 */
package com.bellalor.volume.objects;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Object class representation of Song information
 */
public class Song implements Serializable {
	
	/**
	 * Fixed so serialized Song bytes stay readable while the number is unchanged.
	 */
	private static final long serialVersionUID 				= 5092416349828697890L;
	
	/**
	 * Set from the constructor argument, and only when jsonSong is non-null.
	 */
	private String _albumName;
	private String _albumRelease;
	private String _id;
	private String _albumCover;
	private String _songId;
	private String _title;
	private String _played;
	private String _musicAlbumId;
	private String _filename;
	private String _trackNumber;
	private String _purchaseUrl;
	private String _previewUrl;
	private String _rdioId;
	/**
	 * optInt gives 0 when rdio_duration is missing or not numeric.
	 */
	private int _rdioDuration;
	
	public String getAlbumName() { return _albumName; }
	public String getAlbumRelease() { return _albumRelease; }
	public String getId() { return _id; }
	public String getAlbumCover() { return _albumCover; }
	public String getSongId() { return _songId; }
	public String getTitle() { return _title; }
	public String getPlayed() { return _played; }
	public String getMusicAlbumId() { return _musicAlbumId; }
	public String getFilename() { return _filename; }
	public String getTrackNumber() { return _trackNumber; }
	public String getPurchaseUrl() { return _purchaseUrl; }
	public String getPreviewUrl() { return _previewUrl; }
	public String getRdioId() { return _rdioId; }
	public int getRdioDuration() { return _rdioDuration; }
	
	/**
	 * object constructor
	 */
	public Song(JSONObject jsonSong, String albumName) {
		
		// With null JSON every field, including the album name, stays null and the duration stays
		// 0.
		if(jsonSong != null) {
			_albumName = albumName;
			_albumRelease = jsonSong.optString("album_release");
			_id = jsonSong.optString("id");
			_albumCover = jsonSong.optString("album_cover");
			_songId = jsonSong.optString("song_id");
			_title = jsonSong.optString("title");
			_played = jsonSong.optString("played");
			_musicAlbumId = jsonSong.optString("music_album_id");
			_filename = jsonSong.optString("filename");
			_trackNumber = jsonSong.optString("track_number");
			_purchaseUrl = jsonSong.optString("purchase_url");
			_previewUrl = jsonSong.optString("preview_url");
			_rdioId = jsonSong.optString("rdio_id");
			_rdioDuration = jsonSong.optInt("rdio_duration");
			
			// Handle the null values
			if(_purchaseUrl.equalsIgnoreCase("null") || _purchaseUrl.equalsIgnoreCase("")) {
				_purchaseUrl = null;
			}
			if(_previewUrl.equalsIgnoreCase("null") || _previewUrl.equalsIgnoreCase("")) {
				_previewUrl = null;
			}
			if(_rdioId.equalsIgnoreCase("null") || _rdioId.equalsIgnoreCase("")) {
				_rdioId = null;
			}
		}
	}
}
