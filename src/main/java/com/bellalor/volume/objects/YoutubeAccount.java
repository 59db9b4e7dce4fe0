package com.bellalor.volume.objects;

import org.json.JSONObject;

/**
 * Object class representation of the YouTube account a Video belongs to
 */
public class YoutubeAccount {
	public static final String TAG = "YoutubeAccount";
	
	private String _id;
	private String _username;
	private int _numVideos;
	
	public String getId() { return _id; }
	public String getUsername() { return _username; }
	public int getNumVideos() { return _numVideos; }
	
	/**
	 * jsonYoutubeAccount must not be null, because this constructor does not check for it.
	 */
	public YoutubeAccount(JSONObject jsonYoutubeAccount) {
		_id = jsonYoutubeAccount.optString("id");
		_username = jsonYoutubeAccount.optString("username");
		_numVideos = jsonYoutubeAccount.optInt("numVideos");
	}
}
